package com.welrario.gangugu.presentation.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.multiplayer.lan.LanGameSyncManager
import com.welrario.gangugu.multiplayer.lan.LanMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LanLobbyViewModel : ViewModel() {

    // --- State fields ---
    private val _localPlayerId      = MutableStateFlow<String?>(null)

    // Tracks who has confirmed the given number in the current pending call
    private val pendingConfirmations = mutableMapOf<Int, MutableSet<String>>()

    // Players who have been eliminated
    private val eliminatedPlayers   = mutableSetOf<String>()
    // --- Called number ---

    /**
     * Called when a number is clicked either by the host or a client.
     * [callerIdOverride]: If non-null, use this playerId instead of _localPlayerId.
     */
    fun onLanNumberClicked(number: Int, callerIdOverride: String? = null) {
        viewModelScope.launch {
            val state    = roomState.value ?: return@launch
            // The override lets the host act on a call made by another player under that player's
            // id.
            val callerId = callerIdOverride ?: _localPlayerId.value ?: return@launch

            if (!isHost) {
                // Clients send their click to the host
                clientManager.send(LanMessage.NumberCalled(number, callerId))
                return@launch
            }

            // Host path — update GameSyncManager and broadcast
            val playerIds = state.players.map { it.id }
            // With fewer than two players the host ignores calls.
            if (playerIds.size < 2) return@launch
            // The existing manager is reused only while the player list matches. Otherwise a new
            // one is built from the current room state and kept.
            val syncMgr = gameSyncManager
                ?.takeIf { it.matchesPlayerIds(playerIds) }
                ?: LanGameSyncManager(state.gridSize, playerIds, state.currentTurnPlayerId)
                    .also { gameSyncManager = it }

            // A rejected call leaves room state, confirmations and clients untouched.
            if (!syncMgr.handleManualNumberCall(callerId, number)) return@launch

            // Seed the pending confirmations map with this caller already confirmed
            pendingConfirmations[number] = mutableSetOf(callerId)

            // Broadcast to all clients
            hostManager.updateRoomState { rs ->
                rs.copy(
                    lastCalledNumber   = number,
                    lastCalledPlayerId = callerId,
                    calledNumbers      = rs.calledNumbers + number
                )
            }
            hostManager.broadcast(LanMessage.NumberCalled(number, callerId))
            // The caller counts as already confirmed, so clients are told as well.
            hostManager.broadcast(LanMessage.PlayerConfirmed(callerId, number))
        }
    }

    // --- Confirmation ---

    /**
     * Called when any player (host or client) clicks a number on their board
     * to confirm that the active called number has been picked.
     */
    fun confirmLanNumber(number: Int) {
        viewModelScope.launch {
            val playerId = _localPlayerId.value ?: return@launch
            if (!isHost) {
                clientManager.send(LanMessage.PlayerConfirmed(playerId, number))
            } else {
                handleConfirmationFromPlayer(playerId, number)
            }
        }
    }

    // --- Line completion reporting ---

    /**
     * Reports the local player's completed lines for the given number.
     */
    fun reportLinesCompleted(number: Int, linesCount: Int, markedCount: Int, coloredCount: Int) {
        viewModelScope.launch {
            val playerId = _localPlayerId.value ?: return@launch
            val report = LanMessage.LinesCompleted(
                playerId     = playerId,
                number       = number,
                linesCount   = linesCount,
                markedCount  = markedCount,
                coloredCount = coloredCount
            )
            // The host's own report goes straight to the handler without a network round-trip.
            if (isHost) {
                // Host processes its own report directly (no network round-trip)
                handleLinesCompleted(report)
            } else {
                clientManager.send(report)
            }
        }
    }

    // --- Host: handle confirmation from a player ---

    private suspend fun handleConfirmationFromPlayer(playerId: String, number: Int) {
        val state = roomState.value ?: return
        // With no active call, any confirmation is dropped here before the match check, so it is
        // never treated as wrong.
        val lastCalled = state.lastCalledNumber ?: return

        // Validate — confirmed number must match the last called number
        if (number != lastCalled) {
            handleWrongConfirmation(playerId)
            return
        }

        // Track this player's confirmation
        val confirmed = pendingConfirmations.getOrPut(number) { mutableSetOf() }
        // A duplicate is not rebroadcast and does not re-run the completion check.
        if (!confirmed.add(playerId)) return  // already confirmed — ignore duplicate

        // Broadcast confirmation to all clients
        hostManager.broadcast(LanMessage.PlayerConfirmed(playerId, number))

        val activePlayers = state.players
            .map { it.id }
            .filter { it !in eliminatedPlayers }

        // Only the count of distinct confirmers is compared, not who they are. With 3 players and
        // 1 eliminated, the call completes once 2 distinct ids have confirmed. If every player is
        // eliminated, the turn never rotates.
        if (activePlayers.isEmpty() || confirmed.size < activePlayers.size) return

        // --- All active players confirmed ---
        pendingConfirmations.remove(number)

        val playerIds = state.players.map { it.id }
        val syncMgr   = gameSyncManager
            ?.takeIf { it.matchesPlayerIds(playerIds) }
            ?: LanGameSyncManager(state.gridSize, playerIds, state.currentTurnPlayerId)
                .also { gameSyncManager = it }

        val nextTurn = syncMgr.rotateTurnAfterManual()
        hostManager.updateRoomState { rs ->
            rs.copy(
                currentTurnPlayerId = nextTurn,
                lastCalledNumber    = null
            )
        }
        hostManager.broadcast(LanMessage.TurnUpdate(nextTurn))
        // Clearing the active call makes later confirmations for this number stop at the
        // lastCalledNumber check.
        hostManager.broadcast(LanMessage.ActiveCallUpdate(null))
    }
}
