/*
 * Keeps one OkHttp WebSocket to the online game server and turns it into suspend calls plus
 * observable room state. Request-style calls (listRooms, createRoom, joinRoom, leaveRoom) tag each
 * outgoing envelope with a random requestId, park a CompletableDeferred in pendingRequests and
 * wait for the listener to complete it when a reply with the same id arrives. The game commands
 * send without an id and wait for nothing. Every send first goes through ensureConnected, which
 * lazily opens the socket under a mutex and suspends until onOpen. Incoming messages, replied or
 * pushed, also refresh openRooms and roomSnapshot, and when the socket closes or fails while a
 * room is joined, scheduleReconnect rejoins with the profile saved by the last create or join.
 */
package com.welrario.gangugu.data.online

import android.util.Log
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.multiplayer.online.OnlineFinalStats
import com.welrario.gangugu.multiplayer.online.OnlineGamePhase
import com.welrario.gangugu.multiplayer.online.OnlineGameState
import com.welrario.gangugu.multiplayer.online.OnlinePerformanceRow
import com.welrario.gangugu.multiplayer.online.OnlinePerformanceStateRow
import com.welrario.gangugu.multiplayer.online.OnlinePlayer
import com.welrario.gangugu.multiplayer.online.OnlineRankEntry
import com.welrario.gangugu.multiplayer.online.OnlineRoomSnapshot
import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * Singleton scope means every injected caller shares one socket, one table of pending requests and
 * one room state.
 */
@Singleton
class OnlineSocketClientManager @Inject constructor(
    private val apiHealthRepository: ApiHealthRepository
) {

    companion object {
        private const val TAG = "OnlineSocketClient"
        // A system property points the room socket elsewhere (e.g. a local server); read at each use.
        private val ONLINE_SERVER_URL: String get() = System.getProperty("gangugu.url.online", "wss://game-server.example/ws")
    }

    /**
     * SupervisorJob keeps a failed reconnect coroutine from cancelling the scope, so later
     * reconnects can still be launched on it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * OkHttp sends a ping every 20 seconds and fails the socket if no pong comes back, which
     * reaches onFailure and so the reconnect path.
     */
    private val client = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Serializes opening and tearing down the socket, so concurrent callers of ensureConnected
     * share one connection and a reconnect attempt cannot drop a socket that is still being
     * opened.
     */
    private val connectMutex = Mutex()
    /**
     * Maps requestId to the waiter in request. It is written from caller coroutines and read from
     * OkHttp's listener thread, hence the concurrent map; entries leave on their reply, in
     * request's finally block, or all at once when the socket closes or fails.
     */
    private val pendingRequests = ConcurrentHashMap<String, CompletableDeferred<ServerEnvelope>>()

    /**
     * Replaced wholesale by listRooms and by any ROOM_LIST message.
     */
    private val _openRooms = MutableStateFlow<List<OnlineRoomState>>(emptyList())
    val openRooms: StateFlow<List<OnlineRoomState>> = _openRooms.asStateFlow()

    /**
     * Null when not in a room: before any create or join, after leaving or disconnecting, or once
     * reconnection gives up.
     */
    private val _roomSnapshot = MutableStateFlow<OnlineRoomSnapshot?>(null)
    val roomSnapshot: StateFlow<OnlineRoomSnapshot?> = _roomSnapshot.asStateFlow()

    /**
     * With no replay and DROP_OLDEST, tryEmit never suspends: if nobody is collecting, a message
     * is lost, and a slow collector keeps at most the 16 newest pending messages.
     */
    private val _errors = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val errors: SharedFlow<String> = _errors.asSharedFlow()

    /**
     * Null means not connected, so the next send opens a new socket; onClosed compares against
     * this field by identity to ignore sockets that were already replaced.
     */
    @Volatile private var socket: WebSocket? = null
    @Volatile private var socketListener: SocketListener? = null
    /**
     * Completed by onOpen with success or by onFailure with the throwable; ensureConnected waits
     * on it while holding connectMutex.
     */
    @Volatile private var openDeferred: CompletableDeferred<Unit>? = null
    @Volatile private var reconnectJob: Job? = null
    /**
     * Set only by disconnect and cleared by the next ensureConnected, so a deliberate disconnect
     * suppresses scheduleReconnect until the app connects again.
     */
    @Volatile private var explicitDisconnect: Boolean = false
    /**
     * The room scheduleReconnect rejoins; clearing it in leaveRoom, disconnect or on LEFT_ROOM is
     * what stops an automatic rejoin.
     */
    @Volatile private var currentRoomId: String? = null
    /**
     * Saved by createRoom and joinRoom before their request is sent, so it stays set even if that
     * request fails; scheduleReconnect reads it to rejoin as the same player.
     */
    private var sessionProfile: SessionProfile? = null

    /**
     * Timeouts, server ERROR replies and malformed room entries all come back as a failed Result
     * instead of being thrown.
     */
    suspend fun listRooms(): Result<List<OnlineRoomState>> = runCatching {
        val response = request("LIST_ROOMS", JSONObject())
        val rooms = response.payload.optJSONArray("rooms") ?: JSONArray()
        val parsed = buildList {
            for (index in 0 until rooms.length()) {
                add(rooms.getJSONObject(index).parseRoomState())
            }
        }
        // Also published to openRooms, so observers and the caller see the same list.
        _openRooms.value = parsed
        parsed
    }

    suspend fun createRoom(
        playerId: String,
        displayName: String,
        isPremium: Boolean,
        roomName: String,
        gridSize: Int,
        maxPlayers: Int,
        isPublic: Boolean,
        roomIdOverride: String? = null,
        performanceKey: String? = null,
        performanceRows: List<OnlinePerformanceRow> = emptyList(),
        performanceStateRows: List<OnlinePerformanceStateRow> = emptyList(),
    ): Result<OnlineRoomSnapshot> = runCatching {
        sessionProfile = SessionProfile(playerId, displayName, isPremium)
        // Android's JSONObject.put with a null value removes the key, so a null roomIdOverride or
        // performanceKey is simply left out of the payload.
        val response = request(
            type = "CREATE_ROOM",
            payload = JSONObject()
                .put("playerId", playerId)
                .put("displayName", displayName)
                .put("isPremium", isPremium)
                .put("roomName", roomName)
                .put("gridSize", gridSize)
                .put("maxPlayers", maxPlayers)
                .put("isPublic", isPublic)
                .put("roomIdOverride", roomIdOverride)
                .put("performanceKey", performanceKey)
                .put("performanceRows", performanceRows.toPerformanceRowsJsonArray())
                .put("performanceStateRows", performanceStateRows.toPerformanceStateRowsJsonArray()),
        )
        // getJSONObject throws if the reply has no snapshot object, which fails the Result. The
        // room id taken from the snapshot, not from the request, becomes currentRoomId for later
        // reconnects.
        response.payload.getJSONObject("snapshot").parseRoomSnapshot().also {
            currentRoomId = it.room.roomId
            _roomSnapshot.value = it
        }
    }

    suspend fun joinRoom(
        roomId: String,
        playerId: String,
        displayName: String,
        isPremium: Boolean,
    ): Result<OnlineRoomSnapshot> = runCatching {
        sessionProfile = SessionProfile(playerId, displayName, isPremium)
        // scheduleReconnect calls joinRoomInternal directly with the saved profile, so only this
        // public entry point updates sessionProfile.
        joinRoomInternal(roomId, playerId, displayName, isPremium).getOrThrow()
    }

    /**
     * Local state is cleared before the request: with currentRoomId gone, a socket close during or
     * after leaving does not trigger a rejoin, and observers drop the room even if the server
     * never answers.
     */
    suspend fun leaveRoom() {
        reconnectJob?.cancel()
        reconnectJob = null
        currentRoomId = null
        _roomSnapshot.value = null
        // Any failure of LEAVE_ROOM, including a timeout or an ERROR reply, is swallowed.
        runCatching {
            request("LEAVE_ROOM", JSONObject())
        }
    }

    /**
     * These commands carry no requestId, so any server reaction shows up only as pushed messages
     * such as GAME_STATE_UPDATE; nothing is awaited or reported here.
     */
    suspend fun setReady(isReady: Boolean) {
        fireAndForget("PLAYER_READY", JSONObject().put("isReady", isReady))
    }

    suspend fun updateBet(bet: Int) {
        fireAndForget("UPDATE_BET", JSONObject().put("bet", bet))
    }

    suspend fun setManualGrid(enabled: Boolean) {
        fireAndForget("SET_MANUAL_GRID", JSONObject().put("enabled", enabled))
    }

    suspend fun submitGrid(numbers: List<Int>) {
        // Numbers are sent in list order.
        val array = JSONArray().apply { numbers.forEach { put(it) } }
        fireAndForget("SUBMIT_GRID", JSONObject().put("numbers", array))
    }

    suspend fun callNumber(number: Int) {
        fireAndForget("CALL_NUMBER", JSONObject().put("number", number))
    }

    suspend fun confirmNumber(number: Int) {
        fireAndForget("CONFIRM_NUMBER", JSONObject().put("number", number))
    }

    /**
     * Not suspending and takes no lock. It marks the disconnect as deliberate, clears room state
     * and closes with the normal-closure code 1000. Because socket is nulled here, the later
     * onClosed for this socket fails its identity check and schedules nothing.
     */
    fun disconnect() {
        explicitDisconnect = true
        reconnectJob?.cancel()
        reconnectJob = null
        currentRoomId = null
        _roomSnapshot.value = null
        socket?.close(1000, "Client disconnect")
        socket = null
        socketListener = null
        openDeferred = null
    }

    /**
     * Shared by joinRoom and the reconnect loop; like createRoom it adopts the snapshot's roomId
     * and publishes the snapshot.
     */
    private suspend fun joinRoomInternal(
        roomId: String,
        playerId: String,
        displayName: String,
        isPremium: Boolean,
    ): Result<OnlineRoomSnapshot> = runCatching {
        val response = request(
            type = "JOIN_ROOM",
            payload = JSONObject()
                .put("roomId", roomId)
                .put("playerId", playerId)
                .put("displayName", displayName)
                .put("isPremium", isPremium),
        )
        response.payload.getJSONObject("snapshot").parseRoomSnapshot().also {
            currentRoomId = it.room.roomId
            _roomSnapshot.value = it
        }
    }

    /**
     * Connects if needed, then sends with a null requestId; send returns without sending if the
     * socket became null in between.
     */
    private suspend fun fireAndForget(type: String, payload: JSONObject) {
        ensureConnected()
        send(type = type, payload = payload, requestId = null)
    }

    /**
     * The deferred is registered before send, so even a very fast reply finds its waiter. The wait
     * is capped at 10,000 ms and throws TimeoutCancellationException past that. A close or failure
     * completes the deferred exceptionally, and an ERROR reply becomes OnlineRequestException. The
     * finally block removes the entry in every case.
     */
    private suspend fun request(type: String, payload: JSONObject): ServerEnvelope {
        ensureConnected()
        val requestId = UUID.randomUUID().toString()
        val deferred = CompletableDeferred<ServerEnvelope>()
        pendingRequests[requestId] = deferred
        send(type, payload, requestId)
        return try {
            val result = withTimeout(10_000) { deferred.await() }
            // The listener does not put an ERROR that carries a requestId on errors; it reaches
            // the caller only through this exception, whose message falls back to a default when
            // the server sends none.
            if (result.type == "ERROR") {
                throw OnlineRequestException(
                    code = result.payload.optNullableString("code"),
                    message = result.payload.optString("message", "Online server request failed."),
                    payload = result.payload,
                )
            }
            result
        } finally {
            pendingRequests.remove(requestId)
        }
    }

    /**
     * The lock is held through deferred.await, so a second caller waits until the first connection
     * opens or fails and then returns at the socket check. If onFailure fires instead, await
     * throws that failure and the caller's request fails with it.
     */
    private suspend fun ensureConnected() {
        connectMutex.withLock {
            if (socket != null) return
            // Opening any new connection re-enables automatic reconnects after an earlier
            // disconnect.
            explicitDisconnect = false
            val deferred = CompletableDeferred<Unit>()
            openDeferred = deferred
            val listener = SocketListener()
            socketListener = listener
            Log.d(TAG, "Connecting to $ONLINE_SERVER_URL")
            socket = client.newWebSocket(Request.Builder().url(ONLINE_SERVER_URL).build(), listener)
            deferred.await()
        }
    }

    /**
     * Every frame is one JSON text message with type, payload and requestId, using JSON null as
     * the id for fire-and-forget commands.
     */
    private fun send(type: String, payload: JSONObject, requestId: String?) {
        val currentSocket = socket ?: return
        val envelope = JSONObject()
            .put("type", type)
            .put("payload", payload)
            .put("requestId", requestId ?: JSONObject.NULL)
            .toString()
        currentSocket.send(envelope)
    }

    /**
     * Returns early unless the drop was unintended, a room and profile are known, and no reconnect
     * is already running; the last check matters because a failed attempt's own onFailure calls
     * back in here.
     */
    private fun scheduleReconnect() {
        if (explicitDisconnect) return
        val roomId = currentRoomId ?: return
        val profile = sessionProfile ?: return
        if (reconnectJob?.isActive == true) return
        // Attempts 0 to 4 wait 1, 2, 3, 4 and then 5 seconds, so the loop gives up after 15
        // seconds of delays plus the time spent in the failed attempts.
        reconnectJob = scope.launch {
            // Up to five rejoin attempts with a growing delay between them.
            repeat(5) { attempt ->
                delay(1_000L * (attempt + 1))
                val joined = runCatching {
                    // The old socket is closed and forgotten under the connect lock, so
                    // ensureConnected inside joinRoomInternal opens a fresh one; the closed
                    // socket's onClosed no longer matches socket and is ignored.
                    connectMutex.withLock {
                        socket?.close(1000, "Client reconnect")
                        socket = null
                        socketListener = null
                        openDeferred = null
                    }
                    joinRoomInternal(
                        roomId = roomId,
                        playerId = profile.playerId,
                        displayName = profile.displayName,
                        isPremium = profile.isPremium,
                    ).getOrThrow()
                }
                // Any exception, such as a failed connection or an ERROR reply to JOIN_ROOM,
                // counts as a failed attempt and the loop goes on.
                if (joined.isSuccess) {
                    reconnectJob = null
                    return@launch
                }
            }
            // After five failed attempts the room is dropped locally and the user is told once.
            _errors.tryEmit("Disconnected from the online room.")
            _roomSnapshot.value = null
            currentRoomId = null
            reconnectJob = null
        }
    }

    /**
     * Only room is required, since getJSONObject throws without it. A missing players array gives
     * an empty list, and a missing or null gameState gives no called numbers and no confirmations.
     */
    private fun JSONObject.parseRoomSnapshot(): OnlineRoomSnapshot {
        val room = getJSONObject("room").parseRoomState()
        val players = optJSONArray("players") ?: JSONArray()
        val parsedPlayers = buildList {
            for (index in 0 until players.length()) {
                add(players.getJSONObject(index).parsePlayer())
            }
        }
        val gameState = optJSONObject("gameState")?.parseGameState() ?: JSONObject().parseGameState()
        return OnlineRoomSnapshot(room, parsedPlayers, gameState, false)
    }

    /**
     * Every field is optional: absent keys fall back to defaults such as gridSize 5, maxPlayers 9,
     * currentPlayers 1 and open and public true, and absent nullable strings become null through
     * optNullableString.
     */
    private fun JSONObject.parseRoomState(): OnlineRoomState {
        val rankingsArray = optJSONArray("rankings") ?: JSONArray()
        val rankings = buildList {
            for (index in 0 until rankingsArray.length()) {
                val item = rankingsArray.getJSONObject(index)
                add(
                    OnlineRankEntry(
                        playerId = item.optString("playerId", ""),
                        rank = item.optInt("rank", 0),
                    )
                )
            }
        }
        // valueOf throws on a name that is not in OnlineGamePhase or is in the wrong case, so such
        // a phase parses as LOBBY.
        val phase = runCatching { OnlineGamePhase.valueOf(optString("phase", "LOBBY")) }
            .getOrDefault(OnlineGamePhase.LOBBY)
        val eliminatedArray = optJSONArray("eliminatedPlayerIds") ?: JSONArray()
        // countdownRemaining and lastCalledNumber tell a missing or JSON-null value, which gives
        // null, apart from a real 0.
        return OnlineRoomState(
            roomId = optString("roomId", ""),
            roomName = optString("roomName", ""),
            roomCode = optNullableString("roomCode"),
            hostId = optString("hostId", ""),
            gridSize = optInt("gridSize", 5),
            maxPlayers = optInt("maxPlayers", 9),
            currentPlayers = optInt("currentPlayers", 1),
            callingNumbersEnabled = optBoolean("callingNumbersEnabled", true),
            gameStarted = optBoolean("gameStarted", false),
            countdownActive = optBoolean("countdownActive", false),
            countdownRemaining = if (has("countdownRemaining") && !isNull("countdownRemaining")) optInt("countdownRemaining") else null,
            isOpen = optBoolean("isOpen", true),
            isPublic = optBoolean("isPublic", true),
            closedAt = optNullableString("closedAt"),
            gridFillingPlayerId = optNullableString("gridFillingPlayerId"),
            currentTurnPlayerId = optNullableString("currentTurnPlayerId"),
            lastCallerId = optNullableString("lastCallerId"),
            lastCalledNumber = if (has("lastCalledNumber") && !isNull("lastCalledNumber")) optInt("lastCalledNumber") else null,
            eliminatedPlayerIds = buildList { for (index in 0 until eliminatedArray.length()) add(eliminatedArray.optString(index)) },
            winnerId = optNullableString("winnerId"),
            winnerName = optNullableString("winnerName"),
            rankings = rankings,
            performanceKey = optNullableString("performanceKey"),
            performanceRows = optJSONArray("performanceRows").parsePerformanceRows(),
            performanceStateRows = optJSONArray("performanceStateRows").parsePerformanceStateRows(),
            roundId = optLong("roundId", 0L),
            lastActiveAt = optNullableString("lastActiveAt"),
            createdAt = optNullableString("createdAt"),
            phase = phase,
        )
    }

    /**
     * Non-numeric entries in boardNumbers or markedNumbers become 0 through optInt; a missing
     * finalStats object gives all-zero stats, bet defaults to 200 and connected to true.
     */
    private fun JSONObject.parsePlayer(): OnlinePlayer {
        val board = optJSONArray("boardNumbers") ?: JSONArray()
        val marked = optJSONArray("markedNumbers") ?: JSONArray()
        return OnlinePlayer(
            playerId = optString("playerId", ""),
            displayName = optString("displayName", ""),
            isPremium = optBoolean("isPremium", false),
            isHost = optBoolean("isHost", false),
            isReady = optBoolean("isReady", false),
            bet = optInt("bet", 200),
            manualGridEnabled = optBoolean("manualGridEnabled", false),
            gridFilled = optBoolean("gridFilled", false),
            joinedAt = optNullableString("joinedAt"),
            boardNumbers = buildList { for (index in 0 until board.length()) add(board.optInt(index)) },
            boardRoundId = optLong("boardRoundId", 0L),
            markedNumbers = buildList { for (index in 0 until marked.length()) add(marked.optInt(index)) },
            finalStats = optJSONObject("finalStats").parseFinalStats(),
            connected = optBoolean("connected", true),
            disconnectedAt = optNullableString("disconnectedAt"),
            eliminated = optBoolean("eliminated", false),
        )
    }

    /**
     * Works on a null receiver and then gives an empty state. Each confirmations key maps to its
     * boolean value, so {"p1":true,"p2":"x"} becomes p1=true, p2=false.
     */
    private fun JSONObject?.parseGameState(): OnlineGameState {
        val called = this?.optJSONArray("calledNumbers") ?: JSONArray()
        val confirmations = this?.optJSONObject("confirmations") ?: JSONObject()
        return OnlineGameState(
            calledNumbers = buildList { for (index in 0 until called.length()) add(called.optInt(index)) },
            confirmations = buildMap {
                val keys = confirmations.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    put(key, confirmations.optBoolean(key, false))
                }
            },
        )
    }

    /**
     * A missing object or key gives a zero count.
     */
    private fun JSONObject?.parseFinalStats(): OnlineFinalStats {
        val source = this ?: JSONObject()
        return OnlineFinalStats(
            linesCount = source.optInt("linesCount", 0),
            count5 = source.optInt("count5", 0),
            count4 = source.optInt("count4", 0),
            count3 = source.optInt("count3", 0),
            count2 = source.optInt("count2", 0),
        )
    }

    /**
     * A null array gives an empty list, while an entry that is not a JSON object throws
     * JSONException and fails the whole parse. The string fields default to the texts "0%", "-"
     * and "0".
     */
    private fun JSONArray?.parsePerformanceRows(): List<OnlinePerformanceRow> {
        val source = this ?: JSONArray()
        return buildList {
            for (index in 0 until source.length()) {
                val item = source.getJSONObject(index)
                add(
                    OnlinePerformanceRow(
                        playerName = item.optString("playerName", ""),
                        winRate = item.optString("winRate", "0%"),
                        totalMatch = item.optInt("totalMatch", 0),
                        bestStreak = item.optInt("bestStreak", 0),
                        bestWin = item.optString("bestWin", "-"),
                        babiCoin = item.optString("babiCoin", "0"),
                        babiNet = item.optInt("babiNet", 0),
                        rank = item.optInt("rank", 0),
                    )
                )
            }
        }
    }

    /**
     * bestWinFewestMoves stays null unless the value is a JSON number; 7.9 becomes 7, and a string
     * or JSON null becomes null.
     */
    private fun JSONArray?.parsePerformanceStateRows(): List<OnlinePerformanceStateRow> {
        val source = this ?: JSONArray()
        return buildList {
            for (index in 0 until source.length()) {
                val item = source.getJSONObject(index)
                add(
                    OnlinePerformanceStateRow(
                        playerId = item.optString("playerId", ""),
                        playerName = item.optString("playerName", ""),
                        games = item.optInt("games", 0),
                        wins = item.optInt("wins", 0),
                        totalCoinEarned = item.optLong("totalCoinEarned", 0L),
                        currentWinStreak = item.optInt("currentWinStreak", 0),
                        bestWinStreak = item.optInt("bestWinStreak", 0),
                        bestWinFewestMoves = (item.opt("bestWinFewestMoves") as? Number)?.toInt(),
                        currentLossStreak = item.optInt("currentLossStreak", 0),
                    )
                )
            }
        }
    }

    /**
     * A missing key, JSON null, blank text and the text "null" in any case all count as absent, so
     * "", "  " and "NULL" give null while "abc" is returned unchanged.
     */
    private fun JSONObject.optNullableString(key: String): String? {
        if (!has(key) || isNull(key)) return null
        return optString(key).takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
    }

    /**
     * Writes the same keys that parsePerformanceRows reads.
     */
    private fun List<OnlinePerformanceRow>.toPerformanceRowsJsonArray(): JSONArray = JSONArray().apply {
        this@toPerformanceRowsJsonArray.forEach { row ->
            put(
                JSONObject()
                    .put("playerName", row.playerName)
                    .put("winRate", row.winRate)
                    .put("totalMatch", row.totalMatch)
                    .put("bestStreak", row.bestStreak)
                    .put("bestWin", row.bestWin)
                    .put("babiCoin", row.babiCoin)
                    .put("babiNet", row.babiNet)
                    .put("rank", row.rank)
            )
        }
    }

    /**
     * bestWinFewestMoves is written as JSON null rather than left out, and
     * parsePerformanceStateRows reads that back as null.
     */
    private fun List<OnlinePerformanceStateRow>.toPerformanceStateRowsJsonArray(): JSONArray = JSONArray().apply {
        this@toPerformanceStateRowsJsonArray.forEach { row ->
            put(
                JSONObject()
                    .put("playerId", row.playerId)
                    .put("playerName", row.playerName)
                    .put("games", row.games)
                    .put("wins", row.wins)
                    .put("totalCoinEarned", row.totalCoinEarned)
                    .put("currentWinStreak", row.currentWinStreak)
                    .put("bestWinStreak", row.bestWinStreak)
                    .put("bestWinFewestMoves", row.bestWinFewestMoves ?: JSONObject.NULL)
                    .put("currentLossStreak", row.currentLossStreak)
            )
        }
    }

    /**
     * A reply as handed to a waiting request: the message type and its payload, which is an empty
     * object when the server sent none.
     */
    private data class ServerEnvelope(
        val type: String,
        val payload: JSONObject,
    )

    private data class SessionProfile(
        val playerId: String,
        val displayName: String,
        val isPremium: Boolean,
    )

    /**
     * An inner class, so its callbacks, which OkHttp runs on its own threads, can update the
     * manager's fields and flows directly.
     */
    private inner class SocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.d(TAG, "Connected to $ONLINE_SERVER_URL")
            // Releases the caller waiting in ensureConnected, and with it the mutex.
            openDeferred?.complete(Unit)
        }

        /**
         * Text that is not a JSON object is dropped silently, and a requestId that is not a string
         * counts as absent. A reply first completes its waiting request and is then still handled
         * by type, so a JOINED_ROOM reply both returns to joinRoom and updates roomSnapshot here.
         */
        override fun onMessage(webSocket: WebSocket, text: String) {
            val json = runCatching { JSONObject(text) }.getOrNull() ?: return
            val type = json.optString("type")
            val requestId = json.opt("requestId") as? String
            val payload = json.optJSONObject("payload") ?: JSONObject()

            requestId?.let { pendingRequests.remove(it)?.complete(ServerEnvelope(type, payload)) }

            when (type) {
                "ROOM_LIST" -> {
                    val rooms = payload.optJSONArray("rooms") ?: JSONArray()
                    _openRooms.value = buildList {
                        for (index in 0 until rooms.length()) {
                            add(rooms.getJSONObject(index).parseRoomState())
                        }
                    }
                }
                "ROOM_CREATED", "JOINED_ROOM", "GAME_STATE_UPDATE" -> {
                    // A message of these types without a snapshot object leaves the current
                    // snapshot untouched.
                    payload.optJSONObject("snapshot")?.let { _roomSnapshot.value = it.parseRoomSnapshot() }
                }
                "LEFT_ROOM" -> {
                    _roomSnapshot.value = null
                    currentRoomId = null
                }
                "ERROR" -> {
                    val message = payload.optString("message", "Online server error.")
                    // ERRORs tied to a request reach the caller as exceptions from request; only
                    // those without a requestId go to the errors flow.
                    if (requestId == null) {
                        _errors.tryEmit(message)
                    }
                }
            }
        }

        /**
         * Only the current socket's close counts; closes of sockets already replaced by disconnect
         * or a reconnect are logged and ignored. Outstanding requests fail with the close reason,
         * or "WebSocket closed." when it is blank, and a rejoin is attempted if a room is known.
         */
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.w(TAG, "Closed socket for $ONLINE_SERVER_URL: code=$code reason=$reason")
            if (webSocket !== socket) return
            socket = null
            socketListener = null
            openDeferred = null
            pendingRequests.values.forEach { deferred ->
                if (!deferred.isCompleted) {
                    deferred.completeExceptionally(IllegalStateException(reason.ifBlank { "WebSocket closed." }))
                }
            }
            pendingRequests.clear()
            scheduleReconnect()
        }

        /**
         * Clears the connection state, fails a pending open and every waiting request with the
         * same throwable, records the message with apiHealthRepository and emits it with the
         * server URL on errors before trying to rejoin.
         */
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            socket = null
            socketListener = null
            openDeferred?.completeExceptionally(t)
            openDeferred = null
            pendingRequests.values.forEach { deferred ->
                if (!deferred.isCompleted) {
                    deferred.completeExceptionally(t)
                }
            }
            pendingRequests.clear()
            val message = t.message ?: "Online server connection failed."
            Log.e(TAG, "Connection failure for $ONLINE_SERVER_URL: $message", t)
            apiHealthRepository.recordFailure(message)
            _errors.tryEmit("$message\nURL: $ONLINE_SERVER_URL")
            scheduleReconnect()
        }
    }

    /**
     * Thrown by request for an ERROR reply; code is the server's optional error code, and payload
     * keeps the whole error payload for callers that need more detail.
     */
    class OnlineRequestException(
        val code: String?,
        override val message: String,
        val payload: JSONObject,
    ) : IllegalStateException(message)
}
