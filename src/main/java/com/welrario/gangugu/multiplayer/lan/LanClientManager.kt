/*
 * Client side of a LAN game room. requestRoomInfo asks the host for a room snapshot over its own
 * short-lived socket, while connectAndJoin opens a lasting socket, sends a join request and starts
 * readLoop. readLoop parses one JSON message per line, folds it into roomState (snapshots rebuild
 * it, smaller messages patch it) and re-emits every parsed message on events. send, readLoop and
 * disconnect share the socket, reader and writer fields; disconnect clears them, cancels the loop
 * and resets roomState to null.
 */
package com.welrario.gangugu.multiplayer.lan

import android.util.Log
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetAddress
import java.net.Socket
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Coroutines started by connectAndJoin run in this scope, so cancelling the scope also cancels the
 * read loop, which is launched as their child.
 */
class LanClientManager(
    private val scope: CoroutineScope
) {
    /**
     * Null means not in a room. Only an accepted JoinResult or a message carrying a snapshot can
     * create a state; the other messages patch it only when it is already non-null.
     */
    private val _roomState = MutableStateFlow<LanRoomState?>(null)
    val roomState: StateFlow<LanRoomState?> = _roomState

    /**
     * The 64 extra slots let emit return at once while collectors lag; once they fill, emit
     * suspends and readLoop stops reading until collectors catch up.
     */
    private val _events = MutableSharedFlow<LanMessage>(extraBufferCapacity = 64)
    val events: SharedFlow<LanMessage> = _events.asSharedFlow()

    /**
     * Null before the first connection and after disconnect; send treats a null writer as not
     * connected.
     */
    private var socket: Socket? = null
    private var reader: BufferedReader? = null
    private var writer: BufferedWriter? = null
    private var readJob: Job? = null

    /**
     * Set before the socket opens and not cleared by disconnect, so it keeps the last id used to
     * join.
     */
    var localPlayerId: String? = null
        private set

    /**
     * An accepted result carries the host's snapshot; a refused one carries a reason for the
     * caller to show.
     */
    data class RoomInfoResult(
        val accepted: Boolean,
        val reason: String? = null,
        val roomSnapshot: LanRoomSnapshot? = null
    )

    /**
     * Uses its own socket and leaves the shared connection fields alone, so it can run while a
     * joined session stays open.
     */
    suspend fun requestRoomInfo(
        hostAddress: InetAddress,
        port: Int
    ): RoomInfoResult = withContext(Dispatchers.IO) {
        return@withContext try {
            Socket(hostAddress, port).use { infoSocket ->
                val infoReader = BufferedReader(InputStreamReader(infoSocket.getInputStream()))
                val infoWriter = BufferedWriter(OutputStreamWriter(infoSocket.getOutputStream()))
                // The host must echo this id; a reply with another id counts as a failure.
                val requestId = System.currentTimeMillis().toString()

                infoWriter.write(LanMessage.RoomInfoRequest(requestId).toJson())
                infoWriter.write("\n")
                infoWriter.flush()

                // Blocks until the host sends one line; null if the host closes the socket first.
                val line = infoReader.readLine()
                // Closed once the single reply is read; the later close by use has no further
                // effect.
                infoSocket.close()

                // The safe cast gives null for an unparsable line or any other message type, which
                // then yields the failure result.
                val response = line?.let { LanMessage.fromJson(it) } as? LanMessage.RoomInfoResponse
                if (response != null && response.requestId == requestId) {
                    RoomInfoResult(
                        accepted = true,
                        roomSnapshot = response.roomSnapshot
                    )
                } else {
                    RoomInfoResult(
                        accepted = false,
                        reason = "Unable to fetch room info"
                    )
                }
            }
        } catch (e: Exception) {
            // Connection or I/O errors get a different reason than a bad or mismatched reply.
            RoomInfoResult(
                accepted = false,
                reason = "Unable to connect to room"
            )
        }
    }

    fun connectAndJoin(
        hostAddress: InetAddress,
        port: Int,
        playerId: String,
        displayName: String,
        isPremium: Boolean
    ) {
        // Closes any earlier connection and resets roomState first, so a previous read loop cannot
        // keep feeding state.
        disconnect()
        localPlayerId = playerId

        // Socket creation blocks, so the work moves to IO and this function returns at once;
        // callers learn the outcome from a JoinResult on events or from roomState.
        scope.launch(Dispatchers.IO) {
            try {
                Log.d(
                    "LAN_READY",
                    "CLIENT: connecting to host=${hostAddress.hostAddress}:${port} as playerId=${playerId}"
                )
                val newSocket = Socket(hostAddress, port)
                // The fields are set before the join is sent because send reads writer.
                socket = newSocket
                reader = BufferedReader(InputStreamReader(newSocket.getInputStream()))
                writer = BufferedWriter(OutputStreamWriter(newSocket.getOutputStream()))

                send(
                    LanMessage.JoinRequest(
                        playerId = playerId,
                        displayName = displayName,
                        isPremium = isPremium
                    )
                )

                // Launched as a child of the connecting coroutine, so that coroutine completes
                // only after the loop ends.
                readJob = launch {
                    readLoop()
                }
            } catch (_: Exception) {
                // Mainly a failed Socket constructor ends up here, since send catches its own
                // errors.
                disconnect()
            }
        }
    }

    private suspend fun readLoop() {
        // The reader is captured once; the check in finally compares the field with this value.
        val activeReader = reader ?: return
        try {
            while (coroutineContext.isActive) {
                // Null means the host closed the stream; leaving the loop then reaches finally and
                // disconnects.
                val line = activeReader.readLine() ?: break
                Log.d("LAN_READY", "CLIENT: received raw line=$line")
                // Lines that fail to parse are skipped and the loop keeps reading.
                val message = LanMessage.fromJson(line) ?: continue
                when (message) {
                    is LanMessage.JoinResult -> {
                        // A refused join leaves roomState unchanged but still emits the result, so
                        // listeners can show the refusal.
                        if (message.accepted && message.roomSnapshot != null) {
                            _roomState.value = message.roomSnapshot.toRoomState()
                        }
                        _events.emit(message)
                    }

                    is LanMessage.PlayerJoined -> {
                        // The current state is passed as existing when the snapshot is turned into
                        // a state; with no snapshot only the event is emitted.
                        message.roomSnapshot?.let { snap ->
                            val def = snap.toRoomState(existing = _roomState.value)
                            val summary = def.players.map { p -> p.id to p.isReady }
                            Log.d("LAN_READY", "CLIENT: ReadyStateBroadcast players=$summary")
                            _roomState.value = def
                        } ?: Log.d("LAN_READY", "CLIENT: ReadyStateBroadcast with null snapshot")
                        _events.emit(message)
                    }

                    is LanMessage.PlayerLeft -> {
                        message.roomSnapshot?.let { snap ->
                            val def = snap.toRoomState(existing = _roomState.value)
                            val summary = def.players.map { p -> p.id to p.isReady }
                            Log.d("LAN_READY", "CLIENT: ReadyStateBroadcast players=$summary")
                            _roomState.value = def
                        } ?: Log.d("LAN_READY", "CLIENT: ReadyStateBroadcast with null snapshot")
                        _events.emit(message)
                    }

                    is LanMessage.ReadyStateBroadcast -> {
                        message.roomSnapshot?.let { snap ->
                            val def = snap.toRoomState(existing = _roomState.value)
                            val summary = def.players.map { p -> p.id to p.isReady }
                            Log.d("LAN_READY", "CLIENT: ReadyStateBroadcast players=$summary")
                            _roomState.value = def
                        } ?: Log.d("LAN_READY", "CLIENT: ReadyStateBroadcast with null snapshot")
                        _events.emit(message)
                    }

                    is LanMessage.PlayerReady -> {
                        // Only the player whose id matches gets the new flag; an unknown id or a
                        // null state leaves roomState unchanged.
                        _roomState.value?.let { state ->
                            val updatedPlayers = state.players.map { player ->
                                if (player.id == message.playerId) {
                                    player.copy(isReady = message.isReady)
                                } else {
                                    player
                                }
                            }
                            val patched = state.copy(players = updatedPlayers)
                            Log.d(
                                "LAN_READY",
                                "CLIENT: PlayerReady patch from host for=${message.playerId} ready=${message.isReady} players=${patched.players.map { p -> p.id to p.isReady }}"
                            )
                            _roomState.value = patched
                        }
                        _events.emit(message)
                    }

                    is LanMessage.StartCountdown -> {
                        // A countdown switches the phase and stores the host's seconds.
                        _roomState.value?.let {
                            _roomState.value = it.copy(
                                phase = LanGamePhase.COUNTDOWN,
                                countdownRemaining = message.seconds
                            )
                        }
                        _events.emit(message)
                    }

                    // No state change; listeners react to the event alone.
                    LanMessage.GameStart -> {
                        _events.emit(message)
                    }

                    is LanMessage.CallingNumbersToggle -> {
                        _roomState.value?.let {
                            _roomState.value = it.copy(
                                isManualCallingEnabled = message.isManualCallingEnabled
                            )
                        }
                        _events.emit(message)
                    }

                    is LanMessage.TurnUpdate -> {
                        _roomState.value?.let {
                            _roomState.value = it.copy(
                                currentTurnPlayerId = message.currentPlayerId
                            )
                        }
                        _events.emit(message)
                    }

                    is LanMessage.ActiveCallUpdate -> {
                        // A non-null number keeps the previous caller.
                        _roomState.value?.let {
                            // Clearing the active call also clears its caller
                            _roomState.value = it.copy(
                                lastCallerId = if (message.lastCalledNumber == null) null else it.lastCallerId,
                                lastCalledNumber = message.lastCalledNumber
                            )
                        }
                        _events.emit(message)
                    }

                    is LanMessage.NumberCalled -> {
                        // The number is both the last call and appended to calledNumbers; whether
                        // a repeat is kept depends on that collection's type.
                        _roomState.value?.let {
                            _roomState.value = it.copy(
                                lastCallerId = message.callerId,
                                lastCalledNumber = message.number,
                                calledNumbers = it.calledNumbers + message.number
                            )
                        }
                        _events.emit(message)
                    }

                    is LanMessage.Winner -> {
                        // A blank winnerId marks a game with no winner: with winnerId "", winnerId
                        // becomes null and winnerName becomes "No winner".
                        _roomState.value?.let {
                            _roomState.value = it.copy(
                                phase = LanGamePhase.FINISHED,
                                winnerId = message.winnerId.ifBlank { null },
                                winnerName = if (message.winnerId.isBlank()) "No winner" else message.winnerName
                            )
                        }
                        _events.emit(message)
                    }

                    is LanMessage.Rankings -> {
                        // Rankings replace the stored list whole.
                        _roomState.value?.let {
                            _roomState.value = it.copy(
                                rankings = message.rankings
                            )
                        }
                        _events.emit(message)
                    }

                    else -> _events.emit(message)
                }
            }
        } catch (_: Exception) {
        } finally {
            // Closing the socket from disconnect() makes readLine throw. This path runs
            // disconnect() only while the reader still belongs to this loop's connection.
            if (reader === activeReader) disconnect()
        }
    }

    /**
     * Errors are logged and swallowed, so callers cannot tell whether a message went out.
     */
    suspend fun send(msg: LanMessage): Unit = withContext(Dispatchers.IO) {
        try {
            val w = writer
            if (w == null) {
                Log.e("LAN_READY", "CLIENT: send() writer is null, msg=$msg")
                // Happens before a connection is set up or after disconnect; the message is
                // dropped.
                return@withContext
            }
            Log.d("LAN_READY", "CLIENT: send() $msg")
            // Sends run on IO threads at once (a confirmation right after a lines report), so each
            // line is written whole before the next; interleaved lines would reach the host as
            // garbage and be dropped.
            synchronized(w) {
                w.write(msg.toJson())
                w.write("\n")
                w.flush()
            }
            Log.d("LAN_READY", "CLIENT: send() flushed")
        } catch (e: Exception) {
            Log.e("LAN_READY", "CLIENT: send() failed for msg=$msg", e)
        }
    }

    /**
     * Safe to call repeatedly; every step handles fields that are already null.
     */
    fun disconnect() {
        try {
            // Closing the socket unblocks a readLine that cancellation alone would not interrupt.
            socket?.close()
        } catch (_: Exception) {
        }
        socket = null
        reader = null
        writer = null
        // When called from readLoop's own finally this cancels the running loop itself, which is
        // already ending.
        readJob?.cancel()
        readJob = null
        // Resetting to null tells roomState collectors the client has left the room.
        _roomState.value = null
    }
}
