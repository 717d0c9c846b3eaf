/*
 * Runs a LAN room from the host device. startHosting builds the first LanRoomState in a
 * LanRoomStateHolder, opens a ServerSocket on a port the system picks, advertises that port
 * through NsdManager, then runs an accept loop and a coroutine that drains outgoingChannel. Each
 * accepted socket gets its own coroutine that reads one JSON LanMessage per line. Join, room-info,
 * bet, manual-grid and grid-fill messages change the shared state here, and other messages from
 * joined players are emitted on incomingMessages. State changes are queued with broadcast or
 * sendToPlayer and written later by sendTo, while removePlayer and stopHosting close sockets and
 * cancel the per-client jobs.
 */
package com.welrario.gangugu.multiplayer.lan

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Host-side TCP server manager.
 *
 * Responsibilities:
 * - Binds a ServerSocket on a free port
 * - Accepts incoming TCP connections from joining players
 * - Processes LanMessage objects from all clients
 * - Maintains the authoritative LanRoomState
 * - Broadcasts state changes to all connected clients
 * - Registers/unregisters an NSD service for discovery
 */
class LanHostManager(
    private val context: Context,
    private val scope: CoroutineScope
) {
    companion object {
        /**
         * DNS-SD service type used for registration; anything browsing for these rooms has to use
         * this same type string.
         */
        private const val SERVICE_TYPE = "_gangugu_lan._tcp."
    }

    /**
     * Null until the first startHosting, and every handler returns early while it is null.
     */
    private var stateHolder: LanRoomStateHolder? = null
    /**
     * Assigned inside the IO coroutine started by startHosting and closed by stopHosting from the
     * caller's thread.
     */
    private var serverSocket: ServerSocket? = null
    /**
     * Keyed by playerId and filled only after an accepted JoinRequest, so a socket that has not
     * joined receives no broadcasts or sendToPlayer messages.
     */
    private val connections = ConcurrentHashMap<String, ClientConnection>()
    private var acceptJob: Job? = null
    private var nsdManager: NsdManager? = null
    private var registrationListener: NsdManager.RegistrationListener? = null

    /**
     * With no replay, an emit made while nobody collects is dropped. Once the 64 extra slots are
     * full, emit suspends, which stalls the sending client's read loop.
     */
    private val _incomingMessages = MutableSharedFlow<Pair<String, LanMessage>>(extraBufferCapacity = 64)
    val incomingMessages: Flow<Pair<String, LanMessage>> = _incomingMessages.asSharedFlow()
    /**
     * Unlimited capacity means broadcast and sendToPlayer never wait on a slow socket; a null
     * first element means every joined player.
     */
    private val outgoingChannel = Channel<Pair<String?, LanMessage>>(Channel.UNLIMITED)

    /**
     * Keeps the socket, its streams and the reading coroutine's Job together so removePlayer can
     * close and cancel them in one place.
     */
    class ClientConnection(
        var playerId: String?, // nullable until Join request is received
        val socket: Socket,
        val writer: BufferedWriter,
        val reader: BufferedReader,
        val job: Job
    )

    /**
     * Returns null before hosting has ever started, but still returns the last room after
     * stopHosting, because the holder is not cleared there.
     */
    fun currentState(): LanRoomState? = stateHolder?.state?.value

    fun stateFlow(): StateFlow<LanRoomState>? = stateHolder?.state

    /**
     * Sends nothing itself, so a caller that changes the room must also broadcast a snapshot if
     * clients should see the change.
     */
    fun updateRoomState(transform: (LanRoomState) -> LanRoomState) {
        stateHolder?.update(transform)
    }

    fun startHosting(
        roomName: String,
        gridSize: Int,
        hostId: String,
        hostName: String,
        hostIsPremium: Boolean,
        roomId: String,
        performanceKey: String
    ) {
        // Tears down any earlier server, NSD registration and clients first, so calling
        // startHosting again does not leave an old port open.
        stopHosting() // safety

        // Capacity depends only on the grid size. For example, gridSize 6 gives 14 players, and
        // any size not listed falls back to 9.
        val maxPlayers = when (gridSize) {
            5 -> 9
            6 -> 14
            7 -> 21
            else -> 9
        }

        // The host is the first and only player at the start, not ready and at the minimum bet
        // tier; hosting does not go through JoinRequest.
        val initialState = LanRoomState(
            roomId = roomId,
            roomName = roomName,
            gridSize = gridSize,
            hostId = hostId,
            maxPlayers = maxPlayers,
            performanceKey = performanceKey,
            players = listOf(
                LanPlayer(
                    id = hostId,
                    name = hostName,
                    isPremium = hostIsPremium,
                    isHost = true,
                    isReady = false,
                    bet = MultiplayerMatchRules.MIN_BET_TIER
                )
            )
        )

        // Built before the socket coroutine starts, so state queries work even before the port is
        // bound.
        stateHolder = LanRoomStateHolder(initialState)

        acceptJob = scope.launch(Dispatchers.IO) {
            // Port 0 asks the OS for any free port; the real port is read back from localPort and
            // is what gets advertised.
            serverSocket = ServerSocket(0) // bind to a random free port
            val port = serverSocket?.localPort ?: return@launch

            // Registration has to follow the bind, because the advertised port is only known after
            // it.
            registerNsdService(roomName, port, gridSize, maxPlayers)

            // Deliver queued outgoing messages
            launch {
                // The channel is never closed, so this loop ends only when acceptJob, its parent,
                // is cancelled. Messages go out one at a time in queue order.
                for ((targetPlayerId, message) in outgoingChannel) {
                    sendTo(targetPlayerId, message)
                }
            }

            // Accept loop
            while (isActive) {
                try {
                    // accept() blocks and does not notice coroutine cancellation. The loop
                    // actually ends when stopHosting closes the socket, because accept then throws
                    // and the catch breaks out.
                    val client = serverSocket?.accept() ?: break
                    // Returns as soon as the reader coroutine is launched, so the loop goes
                    // straight back to accepting.
                    handleNewClient(client)
                } catch (e: Exception) {
                    break
                }
            }
        }
    }

    private fun registerNsdService(roomName: String, port: Int, gridSize: Int, maxPlayers: Int) {
        // Without NSD the room is still hosted; it just isn't advertised.
        nsdManager = context.getSystemService(Context.NSD_SERVICE) as? NsdManager

        val serviceInfo = NsdServiceInfo().apply {
            // For example, roomName "  Fun " with gridSize 5 gives the service name "Fun_5x5".
            serviceName = "${roomName.trim()}_${gridSize}x${gridSize}"
            this.serviceType = SERVICE_TYPE
            this.port = port
        }

        // All callbacks are empty, so asynchronous registration results are ignored; only an
        // exception thrown by registerService is logged.
        registrationListener = object : NsdManager.RegistrationListener {
            override fun onServiceRegistered(serviceInfo: NsdServiceInfo) {}
            override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {}
            override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {}
            override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {}
        }
        try {
            // A null NsdManager skips registration through the safe call. The listener is kept in
            // a field because unregisterService needs the same instance.
            nsdManager?.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener!!)
        } catch (e: Exception) {
            Log.w("LanHost", "NSD registration failed", e)
        }
    }

    private fun handleNewClient(socket: Socket) {
        // Messages are framed by newlines, which matches the "\n" written after every toJson
        // elsewhere in this class.
        val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
        val writer = BufferedWriter(OutputStreamWriter(socket.getOutputStream()))

        // Launched in scope and not under acceptJob, so cancelling acceptJob does not stop it. Its
        // Job is stored in the connection for removePlayer and stopHosting to cancel.
        scope.launch(Dispatchers.IO) {
            val connection = ClientConnection(
                playerId = null,
                socket = socket,
                writer = writer,
                reader = reader,
                job = coroutineContext.job
            )
            try {
                while (isActive) {
                    // A null result means the peer closed the stream. Because readLine blocks
                    // through cancellation, removePlayer also closes the socket to wake it.
                    val line = reader.readLine() ?: break
                    // Lines that do not parse are skipped instead of closing the connection.
                    val message = LanMessage.fromJson(line) ?: continue
                    // playerId stays null until a join is accepted. Before that, only JoinRequest
                    // and RoomInfoRequest do anything, and every other message is dropped.
                    when (message) {
                        is LanMessage.JoinRequest -> handleJoinRequest(message, connection)
                        is LanMessage.RoomInfoRequest -> handleRoomInfoRequest(message, connection)
                        // Lobby settings and grid filling are applied here; the rest goes to the view model.
                        is LanMessage.BetTierUpdate -> connection.playerId?.let { handleBetTierUpdate(it, message.bet) }
                        is LanMessage.ManualGridToggle -> connection.playerId?.let { handleManualGridToggle(it, message.enabled) }
                        is LanMessage.GridFillDone -> connection.playerId?.let { handleGridFillDone(it) }
                        else -> connection.playerId?.let { _incomingMessages.emit(it to message) }
                    }
                }
            } catch (e: Exception) {
                // connection closed
            } finally {
                // Runs on end of stream, on a read error or on cancellation. Sockets that never
                // joined have no id here and are not removed from any state.
                connection.playerId?.let { removePlayer(it) }
            }
        }
    }

    /**
     * Sets one player's ready flag and broadcasts it. If the room had already FINISHED and at
     * least two players are now all ready, it resets the room to the lobby and broadcasts that
     * too.
     */
    private suspend fun handlePlayerReady(playerId: String, isReady: Boolean) {
        val holder = stateHolder ?: return
        // Captured before the update, which only touches isReady, so the phase is the same
        // afterwards.
        val currentPhase = holder.state.value.phase

        // 1) Ready frissítése
        holder.update { room ->
            room.copy(
                players = room.players.map { player ->
                    if (player.id == playerId) {
                        player.copy(isReady = isReady)
                    } else {
                        player
                    }
                }
            )
        }

        val newState = holder.state.value.toSnapshot()

        Log.d(
            "LAN_READY",
            "HOST: handlePlayerReady updated players=${newState.players.map { it.id to it.isReady }}"
        )
        // 2) Broadcast minden kliensnek
        broadcast(LanMessage.ReadyStateBroadcast(roomSnapshot = newState))

        // 3) Ha finished és mindenki ready, akkor visszaállítjuk a szobát új meccshez
        if (currentPhase == LanGamePhase.FINISHED) {
            val current = holder.state.value

            // For example, three players all ready reset the room, while a lone remaining player
            // never does.
            if (current.players.size >= 2 && current.players.all { it.isReady }) {
                // Ready flags are kept, so the players who triggered the reset are still ready in
                // the new lobby.
                resetRoomForNewGameIfFinished(holder, preserveReadyStates = true)

                // Broadcast the reset state to all clients.
                broadcast(
                    LanMessage.ReadyStateBroadcast(roomSnapshot = holder.state.value.toSnapshot())
                )
            }
        }
    }

    private suspend fun handleBetTierUpdate(playerId: String, betTier: Int) {
        val holder = stateHolder ?: return
        // Out-of-range tiers are clamped instead of rejected. A value above MAX_BET_TIER becomes
        // MAX_BET_TIER.
        val safeBetTier = betTier.coerceIn(MultiplayerMatchRules.MIN_BET_TIER, MultiplayerMatchRules.MAX_BET_TIER)

        val currentPhase = holder.state.value.phase
        // Changes during FILLING or PLAYING are dropped without any reply or broadcast.
        if (
            currentPhase == LanGamePhase.PLAYING ||
            currentPhase == LanGamePhase.FILLING
        ) {
            return
        }

        holder.update { room ->
            room.copy(
                players = room.players.map { player ->
                    if (player.id == playerId) {
                        player.copy(bet = safeBetTier)
                    } else {
                        player
                    }
                }
            )
        }

        broadcast(LanMessage.ReadyStateBroadcast(roomSnapshot = holder.state.value.toSnapshot()))
    }

    private suspend fun handleManualGridToggle(playerId: String, enabled: Boolean) {
        val holder = stateHolder ?: return
        val currentPhase = holder.state.value.phase

        if (
            currentPhase == LanGamePhase.PLAYING ||
            currentPhase == LanGamePhase.FILLING
        ) {
            return
        }

        holder.update { room ->
            room.copy(
                players = room.players.map { player ->
                    if (player.id == playerId) {
                        // Switching the mode clears isGridFilled, so the player counts as not
                        // filled again.
                        player.copy(isManualGridEnabled = enabled, isGridFilled = false)
                    } else {
                        player
                    }
                }
            )
        }

        broadcast(LanMessage.ReadyStateBroadcast(roomSnapshot = holder.state.value.toSnapshot()))
    }

    /**
     * Does nothing unless the phase is FINISHED. Otherwise it returns to LOBBY, clears every
     * grid-filled flag and empties the turn, call and result fields.
     */
    private fun resetRoomForNewGameIfFinished(
        holder: LanRoomStateHolder,
        preserveReadyStates: Boolean = false
    ) {
        val current = holder.state.value
        // Re-checked here because callers may hold an older view of the phase.
        if (current.phase != LanGamePhase.FINISHED) return

        holder.update { room ->
            room.copy(
                phase = LanGamePhase.LOBBY,
                players = room.players.map { player ->
                    player.copy(
                        isReady = if (preserveReadyStates) player.isReady else false,
                        isGridFilled = false
                    )
                },
                // 1) játékállapot törlése
                currentTurnPlayerId = null,
                lastCallerId = null,
                lastCalledNumber = null,
                calledNumbers = emptyList(),

                // 2) meccsállapot törlése
                winnerId = null,
                winnerName = null,
                rankings = emptyList()
            )
        }
    }

    private suspend fun handleGridFillDone(playerId: String) {
        val holder = stateHolder ?: return
        val current = holder.state.value

        // A GridFillDone arriving outside FILLING, for example after play has started, is ignored.
        if (current.phase != LanGamePhase.FILLING) return

        holder.update { room ->
            room.copy(
                players = room.players.map { player ->
                    if (player.id == playerId) {
                        player.copy(isGridFilled = true)
                    } else {
                        player
                    }
                }
            )
        }

        val updated = holder.state.value

        // Only players with manual grids are waited for; everyone else counts as filled.
        val stillWaitingManualPlayerIds = updated.players
            .filter { it.isManualGridEnabled && !it.isGridFilled }
            .map { it.id }

        // The snapshot with this player's filled flag goes out even when play is about to start,
        // so clients get two snapshots in that case.
        broadcast(LanMessage.ReadyStateBroadcast(roomSnapshot = holder.state.value.toSnapshot()))

        // Mindenki kitöltötte: ekkor indul az aktív játék
        if (stillWaitingManualPlayerIds.isEmpty()) {
            // The first turn is picked at random from every player in the room, the host included.
            val startingPlayerId = updated.players.random().id

            holder.update { room ->
                room.copy(
                    phase = LanGamePhase.PLAYING,
                    currentTurnPlayerId = startingPlayerId,
                    lastCallerId = null,
                    lastCalledNumber = null,
                    calledNumbers = emptyList(),
                    winnerId = null,
                    winnerName = null,
                    rankings = emptyList()
                )
            }

            broadcast(LanMessage.ReadyStateBroadcast(roomSnapshot = holder.state.value.toSnapshot()))
            // Both messages share one ordered channel, so clients receive the PLAYING snapshot
            // before the TurnUpdate.
            broadcast(LanMessage.TurnUpdate(currentPlayerId = startingPlayerId))
        }
    }

    /**
     * Returns whether the player was accepted; the read loop ignores this value.
     */
    private suspend fun handleJoinRequest(request: LanMessage.JoinRequest, connection: ClientConnection): Boolean {
        val holder = stateHolder ?: return false
        val currentState = holder.state.value

        // Duplicate player or room full check
        if (currentState.players.any { it.id == request.playerId } || currentState.players.size >= currentState.maxPlayers) {
            // When both checks fail, "Room is full" is reported. The rejection is written straight
            // to the socket because this connection is not in connections and the channel could
            // not reach it.
            val rejection = LanMessage.JoinResult(
                accepted = false,
                reason = if (currentState.players.size >= currentState.maxPlayers) "Room is full" else "Duplicate player id"
            )
            connection.writer.write(rejection.toJson())
            connection.writer.write("\n")
            connection.writer.flush()
            return false
        }

        // Add player
        val newPlayer = LanPlayer(
            id = request.playerId,
            name = request.displayName,
            isPremium = request.isPremium,
            isHost = false,
            isReady = false,
            bet = MultiplayerMatchRules.MIN_BET_TIER
        )
        // The player is added to the state before playerId is set on the connection, so the
        // snapshot sent back already includes the new player.
        holder.update { room ->
            room.copy(players = room.players + newPlayer)
        }

        val updatedState = holder.state.value.toSnapshot()
        // Setting the id turns on lobby message handling for this socket and makes its reader's
        // finally block remove the player.
        connection.playerId = request.playerId
        connections[request.playerId] = connection

        // The JoinResult is written here before PlayerJoined is queued, so the joiner gets its
        // result first. PlayerJoined then goes to every joined connection, the new one included.
        val result = LanMessage.JoinResult(accepted = true, reason = null, roomSnapshot = updatedState)
        connection.writer.write(result.toJson())
        connection.writer.write("\n")
        connection.writer.flush()

        // Broadcast to others
        broadcast(LanMessage.PlayerJoined(updatedState))
        return true
    }

    /**
     * Works without a join, so a client can read room details without taking a player slot.
     */
    private fun handleRoomInfoRequest(request: LanMessage.RoomInfoRequest, connection: ClientConnection) {
        val holder = stateHolder ?: return
        val current = holder.state.value

        // The client matches the answer to its request by requestId, so it is echoed back.
        val response = LanMessage.RoomInfoResponse(
            requestId = request.requestId,
            roomSnapshot = current.toSnapshot()
        )

        // Written from a separate coroutine, so the read loop can carry on reading. Write errors
        // are swallowed and do not remove anyone.
        scope.launch(Dispatchers.IO) {
            try {
                connection.writer.write(response.toJson())
                connection.writer.write("\n")
                connection.writer.flush()
            } catch (e: Exception) {
                // connection closed
            }
        }
    }

    /**
     * Called only by the drain loop in startHosting. An unknown target id drops the message
     * quietly.
     */
    internal suspend fun sendTo(targetPlayerId: String?, message: LanMessage) {
        if (targetPlayerId != null) {
            val conn = connections[targetPlayerId] ?: return
            sendRaw(conn, message)
        } else {
            // Broadcast
            connections.values.forEach { sendRaw(it, message) }
        }
    }

    /**
     * A failed write treats the connection as gone and removes its player, which also closes the
     * socket and cancels the reader.
     */
    private suspend fun sendRaw(conn: ClientConnection, message: LanMessage) {
        try {
            conn.writer.write(message.toJson())
            conn.writer.write("\n")
            conn.writer.flush()
        } catch (e: Exception) {
            // Connection broken
            conn.playerId?.let { removePlayer(it) }
        }
    }

    /**
     * Only queues the message; it returns before anything is written to a socket.
     */
    suspend fun broadcast(msg: LanMessage) {
        outgoingChannel.send(null to msg)
    }

    suspend fun sendToPlayer(playerId: String, msg: LanMessage) {
        outgoingChannel.send(playerId to msg)
    }

    /**
     * Can be reached twice for one player, from a failed write and from the reader's finally
     * block. The second call finds no connection and removes no one, but still queues PlayerLeft.
     */
    private fun removePlayer(playerId: String) {
        val conn = connections.remove(playerId)
        conn?.let { c ->
            try { c.socket.close() } catch (_: Exception) {}
            c.job.cancel()
        }

        val holder = stateHolder ?: return

        // Set inside the update lambda and read after it, so the broadcasts below match the branch
        // that was taken.
        var nextTurnPlayerId: String? = null
        var resetToLobby = false

        holder.update { room ->
            val remainingPlayers = room.players.filter { it.id != playerId }

            // When fewer than two players remain after a finished match, the room goes back to an
            // empty lobby with everyone unready.
            if (room.phase == LanGamePhase.FINISHED && remainingPlayers.size < 2) {
                resetToLobby = true

                room.copy(
                    players = remainingPlayers.map { it.copy(isReady = false, isGridFilled = false) },
                    phase = LanGamePhase.LOBBY,
                    winnerId = null,
                    winnerName = null,
                    rankings = emptyList(),
                    lastCalledNumber = null,
                    calledNumbers = emptyList(),
                    currentTurnPlayerId = null,
                    lastCallerId = null
                )
            } else if (
                (room.phase == LanGamePhase.PLAYING || room.phase == LanGamePhase.FILLING) &&
                remainingPlayers.size < 2
            ) {
                resetToLobby = true

                room.copy(
                    players = remainingPlayers.map { it.copy(isReady = false, isGridFilled = false) },
                    phase = LanGamePhase.LOBBY,
                    winnerId = null,
                    winnerName = null,
                    rankings = emptyList(),
                    lastCalledNumber = null,
                    calledNumbers = emptyList(),
                    currentTurnPlayerId = null,
                    lastCallerId = null
                )
            } else {
                // If the leaver held the turn, it passes to the next player in the old order,
                // wrapping around. For example, with [A,B,C], B leaving gives C and C leaving
                // gives A. If the wrap lands on the leaver, the first remaining player takes the
                // turn.
                val fallbackTurnId =
                    if (room.currentTurnPlayerId == playerId && remainingPlayers.isNotEmpty()) {
                        val oldIndex = room.players.indexOfFirst { it.id == playerId }
                        val targetIndex = (oldIndex + 1) % room.players.size
                        room.players.getOrNull(targetIndex)?.id
                            ?.takeIf { it != playerId }
                            ?: remainingPlayers.firstOrNull()?.id
                    } else {
                        null
                    }

                // Non-null only when the turn actually moved, which is the only case that queues a
                // TurnUpdate.
                nextTurnPlayerId = fallbackTurnId

                room.copy(
                    players = remainingPlayers,
                    currentTurnPlayerId = fallbackTurnId ?: room.currentTurnPlayerId
                )
            }
        }

        // broadcast suspends and removePlayer does not, so the messages are queued from a new
        // coroutine.
        scope.launch {
            broadcast(LanMessage.PlayerLeft(holder.state.value.toSnapshot()))

            nextTurnPlayerId?.let { nextId ->
                broadcast(LanMessage.TurnUpdate(nextId))
            }

            if (resetToLobby) {
                // A null ActiveCallUpdate is sent only after a reset to the lobby.
                broadcast(LanMessage.ActiveCallUpdate(null))
            }
        }
    }

    fun stopHosting() {
        // Closing the socket first is what unblocks accept() in the accept loop; cancelling the
        // job alone would not.
        try { serverSocket?.close() } catch (_: Exception) {}
        serverSocket = null
        // Cancelling acceptJob also stops the outgoing drain loop, its child. Messages still
        // queued stay in the channel.
        acceptJob?.cancel()
        acceptJob = null

        // Unregister NSD
        registrationListener?.let {
            // Exceptions are swallowed, for example when the listener was never successfully
            // registered.
            try { nsdManager?.unregisterService(it) } catch (_: Exception) {}
        }
        registrationListener = null

        // Close all connections
        connections.values.forEach { c ->
            try { c.socket.close() } catch (_: Exception) {}
            // Closing the socket also makes that client's readLine fail. Its finally block then
            // runs removePlayer, which can still update the state and queue PlayerLeft.
            c.job.cancel()
        }
        // Cleared so that a later startHosting begins with no old connections.
        connections.clear()
    }
}
