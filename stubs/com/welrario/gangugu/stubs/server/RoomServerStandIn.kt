// Stand-in for the online room WebSocket server that OnlineSocketClientManager talks to
// ({type, payload, requestId} envelopes). Rooms live in memory and go LOBBY -> COUNTDOWN ->
// FILLING (manual grids) -> PLAYING -> FINISHED; every change is pushed to each member as a
// GAME_STATE_UPDATE with the room snapshot.
package com.welrario.gangugu.stubs.server

import com.welrario.gangugu.multiplayer.MultiplayerFinalStats
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * onMessage, onClose and the countdown timer's tick all run under synchronized(this), so the room
 * maps are changed by one thread at a time. memberOf ties each socket to a room id and player id.
 * seat rebinds a seated player to a new socket, which is how a JOIN_ROOM with an already-seated
 * player id restores a dropped seat. leave removes the seat, passes host to the first remaining
 * player and deletes a room once it is empty. A call completes only when every active player
 * (connected and not eliminated) has confirmed it, and confirming any other number eliminates that
 * player. afterPlayerGone re-runs these checks when someone drops, and broadcast also pushes the
 * open-room list to sockets that are not in a room.
 */
class RoomServerStandIn(port: Int = 0) :
    WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), port)) {

    private class Player(val playerId: String, var displayName: String, var isPremium: Boolean) {
        val joinedAt: String = Instant.now().toString()
        var connection: WebSocket? = null
        var disconnectedAt: String? = null
        var isReady = false
        var bet = MultiplayerMatchRules.MIN_BET_TIER
        var manualGridEnabled = false
        var gridFilled = false
        var boardNumbers: List<Int> = emptyList()
        var boardRoundId = 0L
        var finalStats = MultiplayerFinalStats()
    }

    private class Room(
        val roomId: String,
        val roomName: String,
        var hostId: String,
        val gridSize: Int,
        val maxPlayers: Int,
        val isPublic: Boolean,
        val performanceKey: String?,
        val performanceRows: JSONArray,
        val performanceStateRows: JSONArray,
    ) {
        val roomCode: String = roomId.takeLast(6).uppercase()
        val createdAt: String = Instant.now().toString()
        var lastActiveAt: String = createdAt
        val players = LinkedHashMap<String, Player>()
        var phase = "LOBBY"
        var countdownRemaining: Int? = null
        var countdown: ScheduledFuture<*>? = null
        var roundId = 0L
        var gameStarted = false
        var currentTurnPlayerId: String? = null
        var lastCallerId: String? = null
        var lastCalledNumber: Int? = null
        val calledNumbers = mutableListOf<Int>()
        val confirmations = LinkedHashMap<String, Boolean>()
        val eliminated = LinkedHashSet<String>()
        var winnerId: String? = null
        var winnerName: String? = null
        var rankings: List<Pair<String, Int>> = emptyList()

        fun active(): List<Player> = players.values.filter { it.playerId !in eliminated && it.connection != null }
    }

    private class RoomError(val code: String, override val message: String, val extra: JSONObject? = null) : Exception(message)

    private val rooms = LinkedHashMap<String, Room>()
    private val memberOf = HashMap<WebSocket, Pair<String, String>>()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "room-stand-in-timer").apply { isDaemon = true } }
    private val started = CountDownLatch(1)

    init {
        isReuseAddr = true
    }

    /** Starts the server and waits until it listens. */
    fun startAndWait(): RoomServerStandIn {
        start()
        check(started.await(10, TimeUnit.SECONDS)) { "Room server stand-in did not start" }
        return this
    }

    fun shutdown() {
        timer.shutdownNow()
        stop(1_000)
    }

    override fun onStart() {
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) = Unit

    override fun onError(conn: WebSocket?, ex: Exception) = Unit

    override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) = synchronized(this) {
        // A dropped socket keeps its seat: the app rejoins with JOIN_ROOM under the same player id.
        val (roomId, playerId) = memberOf.remove(conn) ?: return@synchronized
        val room = rooms[roomId] ?: return@synchronized
        val player = room.players[playerId]?.takeIf { it.connection == conn } ?: return@synchronized
        player.connection = null
        player.disconnectedAt = Instant.now().toString()
        afterPlayerGone(room, playerId)
        broadcast(room)
    }

    override fun onMessage(conn: WebSocket, message: String) = synchronized(this) {
        val envelope = try {
            JSONObject(message)
        } catch (error: JSONException) {
            return@synchronized
        }
        val requestId = envelope.opt("requestId") as? String
        val payload = envelope.optJSONObject("payload") ?: JSONObject()
        try {
            handle(conn, envelope.optString("type"), payload, requestId)
        } catch (error: RoomError) {
            val body = (error.extra ?: JSONObject()).put("code", error.code).put("message", error.message)
            send(conn, "ERROR", body, requestId)
        }
    }

    private fun handle(conn: WebSocket, type: String, payload: JSONObject, requestId: String?) {
        when (type) {
            "LIST_ROOMS" -> send(conn, "ROOM_LIST", JSONObject().put("rooms", openRooms()), requestId)
            "CREATE_ROOM" -> createRoom(conn, payload, requestId)
            "JOIN_ROOM" -> joinRoom(conn, payload, requestId)
            "LEAVE_ROOM" -> {
                leave(conn)
                send(conn, "LEFT_ROOM", JSONObject(), requestId)
            }
            else -> {
                val (room, player) = membership(conn)
                when (type) {
                    "PLAYER_READY" -> setReady(room, player, payload.optBoolean("isReady", !player.isReady))
                    "UPDATE_BET" -> inLobby(room) { player.bet = MultiplayerMatchRules.clampBetTier(payload.optInt("bet", player.bet)) }
                    "SET_MANUAL_GRID" -> inLobby(room) { player.manualGridEnabled = payload.optBoolean("enabled", false) }
                    "SUBMIT_GRID" -> submitGrid(room, player, payload.optJSONArray("numbers"))
                    "CALL_NUMBER" -> callNumber(room, player, payload.optInt("number", 0))
                    "CONFIRM_NUMBER" -> confirmNumber(room, player, payload.optInt("number", 0))
                    else -> throw RoomError("UNKNOWN_TYPE", "Unknown message type: $type")
                }
                room.lastActiveAt = Instant.now().toString()
                broadcast(room)
            }
        }
    }

    private fun createRoom(conn: WebSocket, payload: JSONObject, requestId: String?) {
        val playerId = payload.optString("playerId").ifBlank { throw RoomError("INVALID_PLAYER", "A player id is required.") }
        val override = payload.optString("roomIdOverride").takeIf { it.isNotBlank() && it != "null" }
        override?.let { rooms[it] }?.let { existing ->
            // A favourite room that another player has already opened again is joined, not made twice.
            throw RoomError(
                "ROOM_ALREADY_RECREATED",
                "This room has already been re-created.",
                JSONObject()
                    .put("roomId", existing.roomId)
                    .put("roomName", existing.roomName)
                    .put("creatorName", existing.players[existing.hostId]?.displayName ?: "another player")
                    .put("isPublic", existing.isPublic),
            )
        }
        leave(conn)
        val room = Room(
            roomId = override ?: UUID.randomUUID().toString().replace("-", "").take(12),
            roomName = payload.optString("roomName").ifBlank { "Room" },
            hostId = playerId,
            gridSize = payload.optInt("gridSize", 5),
            maxPlayers = payload.optInt("maxPlayers", 9).coerceAtLeast(2),
            isPublic = payload.optBoolean("isPublic", true),
            performanceKey = payload.optString("performanceKey").takeIf { it.isNotBlank() && it != "null" },
            performanceRows = payload.optJSONArray("performanceRows") ?: JSONArray(),
            performanceStateRows = payload.optJSONArray("performanceStateRows") ?: JSONArray(),
        )
        rooms[room.roomId] = room
        seat(conn, room, Player(playerId, payload.optString("displayName"), payload.optBoolean("isPremium", false)))
        send(conn, "ROOM_CREATED", JSONObject().put("snapshot", snapshot(room)), requestId)
        pushRoomList()
    }

    private fun joinRoom(conn: WebSocket, payload: JSONObject, requestId: String?) {
        val playerId = payload.optString("playerId").ifBlank { throw RoomError("INVALID_PLAYER", "A player id is required.") }
        val room = rooms[payload.optString("roomId")] ?: throw RoomError("ROOM_NOT_FOUND", "This room no longer exists.")
        val seated = room.players[playerId]
        if (seated == null) {
            when {
                room.phase != "LOBBY" -> throw RoomError("GAME_IN_PROGRESS", "A game is in progress in this room.")
                room.players.size >= room.maxPlayers -> throw RoomError("ROOM_FULL", "This room is full.")
            }
        }
        if (memberOf[conn]?.first != room.roomId) leave(conn)
        // A player already seated is coming back after a dropped connection.
        val player = seated ?: Player(playerId, "", false)
        player.displayName = payload.optString("displayName", player.displayName)
        player.isPremium = payload.optBoolean("isPremium", player.isPremium)
        seat(conn, room, player)
        send(conn, "JOINED_ROOM", JSONObject().put("snapshot", snapshot(room)), requestId)
        broadcast(room, except = conn)
    }

    private fun seat(conn: WebSocket, room: Room, player: Player) {
        player.connection?.takeIf { it != conn }?.let { memberOf.remove(it) }
        player.connection = conn
        player.disconnectedAt = null
        room.players[player.playerId] = player
        memberOf[conn] = room.roomId to player.playerId
    }

    private fun leave(conn: WebSocket) {
        val (roomId, playerId) = memberOf.remove(conn) ?: return
        val room = rooms[roomId] ?: return
        room.players.remove(playerId)
        if (room.players.isEmpty()) {
            room.countdown?.cancel(false)
            rooms.remove(roomId)
            pushRoomList()
        } else {
            if (room.hostId == playerId) room.hostId = room.players.keys.first()
            afterPlayerGone(room, playerId)
            broadcast(room)
        }
    }

    /** Keeps a game going without a player who left or dropped. */
    private fun afterPlayerGone(room: Room, playerId: String) {
        when (room.phase) {
            "COUNTDOWN" -> cancelCountdown(room)
            "FILLING" -> if (room.players.values.all { it.gridFilled }) beginPlaying(room)
            "PLAYING" -> {
                room.confirmations.remove(playerId)
                if (room.currentTurnPlayerId == playerId && room.lastCalledNumber == null) room.currentTurnPlayerId = nextTurn(room, playerId)
                completeCallIfConfirmed(room)
            }
        }
    }

    private fun membership(conn: WebSocket): Pair<Room, Player> {
        val (roomId, playerId) = memberOf[conn] ?: throw RoomError("NOT_IN_ROOM", "Join a room first.")
        val room = rooms[roomId] ?: throw RoomError("ROOM_NOT_FOUND", "This room no longer exists.")
        return room to (room.players[playerId] ?: throw RoomError("NOT_IN_ROOM", "Join a room first."))
    }

    private fun inLobby(room: Room, change: () -> Unit) {
        if (room.phase != "LOBBY" && room.phase != "FINISHED") throw RoomError("GAME_IN_PROGRESS", "This can't change during a game.")
        change()
    }

    private fun setReady(room: Room, player: Player, isReady: Boolean) {
        if (room.phase != "LOBBY" && room.phase != "FINISHED" && room.phase != "COUNTDOWN") return
        player.isReady = isReady
        if (!isReady) {
            cancelCountdown(room)
            return
        }
        val everyoneReady = room.players.size >= 2 && room.players.values.all { it.isReady && it.connection != null }
        if (!everyoneReady || room.phase == "COUNTDOWN") return
        // Play again: a finished room returns to the lobby once everyone is ready again.
        if (room.phase == "FINISHED") resetRound(room)
        room.phase = "COUNTDOWN"
        room.countdownRemaining = COUNTDOWN_SECONDS
        room.countdown = timer.scheduleAtFixedRate({ tick(room) }, 1, 1, TimeUnit.SECONDS)
    }

    private fun tick(room: Room) = synchronized(this) {
        if (room.phase != "COUNTDOWN" || rooms[room.roomId] !== room) return@synchronized
        val remaining = (room.countdownRemaining ?: 1) - 1
        if (remaining > 0) {
            room.countdownRemaining = remaining
        } else {
            room.countdown?.cancel(false)
            startRound(room)
        }
        broadcast(room)
    }

    private fun cancelCountdown(room: Room) {
        if (room.phase != "COUNTDOWN") return
        room.countdown?.cancel(false)
        room.countdownRemaining = null
        room.phase = "LOBBY"
    }

    private fun resetRound(room: Room) {
        room.phase = "LOBBY"
        room.calledNumbers.clear()
        room.confirmations.clear()
        room.eliminated.clear()
        room.currentTurnPlayerId = null
        room.lastCallerId = null
        room.lastCalledNumber = null
        room.winnerId = null
        room.winnerName = null
        room.rankings = emptyList()
        room.players.values.forEach { it.finalStats = MultiplayerFinalStats() }
    }

    private fun startRound(room: Room) {
        resetRound(room)
        room.countdownRemaining = null
        room.roundId += 1
        room.gameStarted = true
        room.players.values.forEach { player ->
            player.isReady = false
            player.gridFilled = !player.manualGridEnabled
            player.boardNumbers = if (player.manualGridEnabled) emptyList() else StandInMatchRules.randomBoard(room.gridSize)
            player.boardRoundId = if (player.manualGridEnabled) 0L else room.roundId
        }
        if (room.players.values.any { !it.gridFilled }) room.phase = "FILLING" else beginPlaying(room)
    }

    private fun beginPlaying(room: Room) {
        room.phase = "PLAYING"
        room.currentTurnPlayerId = room.active().randomOrNull()?.playerId
    }

    private fun submitGrid(room: Room, player: Player, numbers: JSONArray?) {
        if (room.phase != "FILLING" || player.gridFilled) throw RoomError("NOT_FILLING", "Grids are not being filled now.")
        val board = (0 until (numbers?.length() ?: 0)).map { numbers!!.optInt(it) }
        if (!StandInMatchRules.isFullBoard(room.gridSize, board)) {
            throw RoomError("INVALID_GRID", "A grid must hold each number from 1 to ${room.gridSize * room.gridSize} once.")
        }
        player.boardNumbers = board
        player.boardRoundId = room.roundId
        player.gridFilled = true
        if (room.players.values.all { it.gridFilled }) beginPlaying(room)
    }

    private fun callNumber(room: Room, player: Player, number: Int) {
        when {
            room.phase != "PLAYING" -> throw RoomError("NOT_PLAYING", "The game is not being played.")
            room.currentTurnPlayerId != player.playerId -> throw RoomError("NOT_YOUR_TURN", "It is not your turn to call.")
            room.lastCalledNumber != null -> throw RoomError("CALL_PENDING", "Wait until everyone has marked ${room.lastCalledNumber}.")
            !StandInMatchRules.isCallable(room.gridSize, number, room.calledNumbers) -> throw RoomError("INVALID_NUMBER", "$number can't be called.")
        }
        room.calledNumbers += number
        room.lastCalledNumber = number
        room.lastCallerId = player.playerId
        room.confirmations.clear()
        room.active().forEach { room.confirmations[it.playerId] = it === player }
        val boards = room.players.values.filter { it.playerId !in room.eliminated }.associate { it.playerId to it.boardNumbers }
        val winnerId = StandInMatchRules.winner(room.gridSize, boards, room.calledNumbers.toSet(), player.playerId)
        when {
            winnerId != null -> finish(room, winnerId)
            room.calledNumbers.size == room.gridSize * room.gridSize -> finish(room, null)
            else -> completeCallIfConfirmed(room)
        }
    }

    private fun confirmNumber(room: Room, player: Player, number: Int) {
        if (room.phase != "PLAYING" || room.lastCalledNumber == null || player.playerId in room.eliminated) return
        if (room.confirmations[player.playerId] == true) return
        if (number != room.lastCalledNumber) {
            // Marking a number that was not called puts the player out of the game.
            room.eliminated += player.playerId
            room.confirmations.remove(player.playerId)
            if (room.players.size - room.eliminated.size <= 1) {
                finish(room, null)
                return
            }
        } else {
            room.confirmations[player.playerId] = true
        }
        completeCallIfConfirmed(room)
    }

    /** Once every active player has marked the called number, the turn passes on. */
    private fun completeCallIfConfirmed(room: Room) {
        if (room.phase != "PLAYING" || room.lastCalledNumber == null) return
        if (room.active().any { room.confirmations[it.playerId] != true }) return
        room.currentTurnPlayerId = nextTurn(room, room.lastCallerId)
        room.lastCalledNumber = null
        room.confirmations.clear()
    }

    private fun nextTurn(room: Room, fromPlayerId: String?): String? {
        val order = room.players.keys.toList()
        val start = order.indexOf(fromPlayerId)
        return (1..order.size).map { order[(start + it).mod(order.size)] }
            .firstOrNull { id -> id !in room.eliminated && room.players[id]?.connection != null }
    }

    private fun finish(room: Room, winnerId: String?) {
        val called = room.calledNumbers.toSet()
        room.players.values.forEach { it.finalStats = StandInMatchRules.stats(room.gridSize, it.boardNumbers, called) }
        room.phase = "FINISHED"
        room.gameStarted = false
        room.currentTurnPlayerId = null
        room.confirmations.clear()
        room.winnerId = winnerId
        room.winnerName = winnerId?.let { room.players[it]?.displayName }
        room.rankings = MultiplayerMatchRules.rankPlayers(
            room.players.keys.toList(),
            room.players.mapValues { it.value.finalStats },
            winnerId,
            room.eliminated,
        )
        room.players.values.forEach { it.isReady = false }
    }

    private fun openRooms(): JSONArray = JSONArray().apply {
        rooms.values.filter { it.isPublic && it.phase == "LOBBY" && it.players.size < it.maxPlayers }
            .forEach { put(roomJson(it)) }
    }

    /** Players browsing the room list (not in a room) see it change. */
    private fun pushRoomList() {
        val list = JSONObject().put("rooms", openRooms())
        connections.filter { it.isOpen && it !in memberOf }.forEach { send(it, "ROOM_LIST", list, null) }
    }

    private fun broadcast(room: Room, except: WebSocket? = null) {
        val payload = JSONObject().put("snapshot", snapshot(room))
        room.players.values.mapNotNull { it.connection }.filter { it != except && it.isOpen }
            .forEach { send(it, "GAME_STATE_UPDATE", payload, null) }
        // A room leaves or rejoins the open list as its players and phase change.
        pushRoomList()
    }

    private fun send(conn: WebSocket, type: String, payload: JSONObject, requestId: String?) {
        if (!conn.isOpen) return
        conn.send(
            JSONObject()
                .put("type", type)
                .put("payload", payload)
                .put("requestId", requestId ?: JSONObject.NULL)
                .toString(),
        )
    }

    private fun snapshot(room: Room): JSONObject {
        val called = room.calledNumbers.toSet()
        val players = JSONArray()
        room.players.values.forEach { player ->
            players.put(
                JSONObject()
                    .put("playerId", player.playerId)
                    .put("displayName", player.displayName)
                    .put("isPremium", player.isPremium)
                    .put("isHost", player.playerId == room.hostId)
                    .put("isReady", player.isReady)
                    .put("bet", player.bet)
                    .put("manualGridEnabled", player.manualGridEnabled)
                    .put("gridFilled", player.gridFilled)
                    .put("joinedAt", player.joinedAt)
                    .put("boardNumbers", JSONArray(player.boardNumbers))
                    .put("boardRoundId", player.boardRoundId)
                    .put("markedNumbers", JSONArray(player.boardNumbers.filter { it in called }))
                    .put(
                        "finalStats",
                        JSONObject()
                            .put("linesCount", player.finalStats.linesCount)
                            .put("count5", player.finalStats.count5)
                            .put("count4", player.finalStats.count4)
                            .put("count3", player.finalStats.count3)
                            .put("count2", player.finalStats.count2),
                    )
                    .put("connected", player.connection != null)
                    .put("disconnectedAt", player.disconnectedAt)
                    .put("eliminated", player.playerId in room.eliminated),
            )
        }
        return JSONObject()
            .put("room", roomJson(room))
            .put("players", players)
            .put(
                "gameState",
                JSONObject()
                    .put("calledNumbers", JSONArray(room.calledNumbers))
                    .put("confirmations", JSONObject(room.confirmations as Map<*, *>)),
            )
    }

    private fun roomJson(room: Room): JSONObject = JSONObject()
        .put("roomId", room.roomId)
        .put("roomName", room.roomName)
        .put("roomCode", room.roomCode)
        .put("hostId", room.hostId)
        .put("gridSize", room.gridSize)
        .put("maxPlayers", room.maxPlayers)
        .put("currentPlayers", room.players.size)
        .put("callingNumbersEnabled", true)
        .put("gameStarted", room.gameStarted)
        .put("countdownActive", room.phase == "COUNTDOWN")
        .put("countdownRemaining", room.countdownRemaining)
        .put("isOpen", true)
        .put("isPublic", room.isPublic)
        .put("currentTurnPlayerId", room.currentTurnPlayerId)
        .put("lastCallerId", room.lastCallerId)
        .put("lastCalledNumber", room.lastCalledNumber)
        .put("eliminatedPlayerIds", JSONArray(room.eliminated.toList()))
        .put("winnerId", room.winnerId)
        .put("winnerName", room.winnerName)
        .put("rankings", JSONArray().apply { room.rankings.forEach { (id, rank) -> put(JSONObject().put("playerId", id).put("rank", rank)) } })
        .put("performanceKey", room.performanceKey)
        .put("performanceRows", room.performanceRows)
        .put("performanceStateRows", room.performanceStateRows)
        .put("roundId", room.roundId)
        .put("lastActiveAt", room.lastActiveAt)
        .put("createdAt", room.createdAt)
        .put("phase", room.phase)

    private companion object {
        // The LAN host counts down 5..1 before a game as well.
        const val COUNTDOWN_SECONDS = 5
    }
}
