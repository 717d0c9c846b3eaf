package com.welrario.gangugu.presentation.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.RoomPerformanceStore
import com.welrario.gangugu.multiplayer.lan.LanClientManager
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanGameSyncManager
import com.welrario.gangugu.multiplayer.lan.LanHostManager
import com.welrario.gangugu.multiplayer.lan.LanMessage
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.multiplayer.lan.PerformanceRow
import com.welrario.gangugu.multiplayer.lan.PerformanceStateRow
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LanLobbyViewModel : ViewModel() {
    private var isHost = false

    // Assigned during construction.
    private val hostManager: LanHostManager
    private val clientManager: LanClientManager
    private val roomState: StateFlow<LanRoomState?>

    private val _localPlayerId = MutableStateFlow<String?>(null)
    private var gameSyncManager: LanGameSyncManager? = null
    private var linesProcessJob: Job? = null
    private var lastKnownPlayerIds: Set<String> = emptySet()

    // Wait until all players confirm per called number, then rotate turn.
    private val pendingConfirmations = mutableMapOf<Int, MutableSet<String>>()
    // Track eliminated players.
    private val eliminatedPlayers = mutableSetOf<String>()

    // Temporary storage for incoming lines reports
    private val pendingLinesReports = mutableListOf<LanMessage.LinesCompleted>()

    private val pendingEconomyReports = mutableMapOf<String, Long>()

    // Shared countdown control for host-managed starts from the lobby.
    private var countdownJob: Job? = null

    fun reportFinalLines(linesCount: Int, count5: Int, count4: Int, count3: Int, count2: Int) {
        viewModelScope.launch {
            val localId = _localPlayerId.value ?: return@launch
            // The host stores its own result directly, while a client sends its result to the
            // host.
            if (isHost) {
                synchronized(finalStatsCollected) {
                    finalStatsCollected[localId] = PlayerResultStats(linesCount, count5, count4, count3, count2)
                }
            } else {
                clientManager.send(LanMessage.FinalLines(localId, linesCount, count5, count4, count3, count2))
            }
        }
    }

    internal fun handleHostRoomStateChanged(gameState: LanRoomState) {
        val players = gameState.players
        val allConnectedReady = players.size >= 2 && players.all { it.isReady }

        // Countdown: start when all players are ready, cancel if any player unreadies.
        if (allConnectedReady && gameState.phase == LanGamePhase.LOBBY) {
            // The null check keeps repeated state updates from starting a second countdown.
            if (countdownJob == null) startSharedCountdown()
        }
        // Any unready player, or fewer than two players, during COUNTDOWN cancels the running job
        // and puts the room back in LOBBY.
        if ((!allConnectedReady || players.size < 2) && gameState.phase == LanGamePhase.COUNTDOWN) {
            countdownJob?.cancel()
            countdownJob = null
            viewModelScope.launch {
                hostManager.updateRoomState { state ->
                    state.copy(
                        phase = LanGamePhase.LOBBY,
                        countdownSeconds = null,
                    )
                }
            }
        }

        // Emit turn update when lobby confirmations complete for the current called number.
        if (gameState.phase == LanGamePhase.PLAYING && gameState.lastCalledNumber != null) {
            val called = gameState.lastCalledNumber
            val pending = pendingConfirmations[called]
            val expected = players.map { it.id }.filterNot { eliminatedPlayers.contains(it) }
            // The turn rotates only once the confirmations for this number cover at least as many
            // players as are still in the game; eliminated players are not waited for.
            if (pending != null && expected.isNotEmpty() && pending.size >= expected.size) {
                // Number is confirmed by lobby roster; now rotate turn.
                pendingConfirmations.remove(called)
                val liveIds = players.map { it.id }
                // The existing sync manager is kept only while the roster matches; otherwise a new
                // one is built from the current turn holder.
                val mgr = (if (gameSyncManager?.matchesPlayerIds(liveIds) == true) gameSyncManager else null)
                    ?: LanGameSyncManager(gameState.gridSize, liveIds, gameState.currentTurnPlayerId)
                gameSyncManager = mgr
                val newTurnPlayerId = mgr.rotateTurnAfterManual()
                viewModelScope.launch {
                    hostManager.updateRoomState {
                        it.copy(currentTurnPlayerId = newTurnPlayerId, activeCallerPlayerId = null)
                    }
                    hostManager.broadcast(LanMessage.TurnUpdate(newTurnPlayerId))
                    hostManager.broadcast(LanMessage.ActiveCallUpdate(null))
                }
            }
        }
    }

    internal fun maybeSendPerformanceToNewPlayers(state: com.welrario.gangugu.multiplayer.lan.LanRoomState) {
        // Send performance reports only to newly arrived players, not everyone
        val currentIds = state.players.map { it.id }.toSet()
        // The known set is updated before the early returns, so each player is treated as new only
        // once, even when nothing is sent. On the first call every player counts as new.
        val newPlayers = currentIds - lastKnownPlayerIds
        lastKnownPlayerIds = currentIds
        if (newPlayers.isEmpty()) return
        val room = state.roomName
        val gridSize = state.gridSize
        // Stats are stored per room and grid size; room "A" with grid size 5 gives the key "A_5".
        val key = "${room}_$gridSize"
        val rows = RoomPerformanceStore.getPerformance(key)
        if (rows.isEmpty()) return
        val perfRows = rows.map {
            PerformanceRow(
                playerName = it.playerName,
                winRate = it.winRate,
                totalMatch = it.totalMatch,
                bestStreak = it.bestStreak,
                bestWin = it.bestWin,
                babiCoin = it.babiCoin,
                babiNet = it.babiNet,
                rank = it.rank,
            )
        }
        val stateRows = RoomPerformanceStore.getStateRows(key).map {
            PerformanceStateRow(
                playerId = it.playerId,
                playerName = it.playerName,
                games = it.games,
                wins = it.wins,
                totalCoinEarned = it.totalCoinEarned,
                currentWinStreak = it.currentWinStreak,
                bestWinStreak = it.bestWinStreak,
                bestWinFewestMoves = it.bestWinFewestMoves,
                currentLossStreak = it.currentLossStreak,
            )
        }
        viewModelScope.launch {
            for (playerId in newPlayers) {
                hostManager.sendTo(playerId, LanMessage.PerformanceReport(key, perfRows, stateRows))
            }
        }
    }

    private fun resetRoomForNewGameIfFinished(preserveReadyStates: Boolean = false) {
        if (!isHost) return
        val current = roomState.value ?: return
        if (current.phase != LanGamePhase.FINISHED) return
        // Match leftovers are dropped first, so confirmations, eliminations and lines reports from
        // the finished game cannot carry into the next one.
        clearHostFinishedMatchTransientState()
        hostManager.updateRoomState { state ->
            state.copy(
                phase = LanGamePhase.LOBBY,
                players = state.players.map {
                    it.copy(
                        isReady = if (preserveReadyStates) it.isReady else false,
                        isEliminated = false,
                    )
                },
                countdownSeconds = null,
                gridNumbers = emptyList(),
                lastCalledNumber = null,
                activeCallerPlayerId = null,
                currentTurnPlayerId = null,
                winnerPlayerIds = emptyList(),
                lastWinningPlayerId = null,
            )
        }
    }

    internal fun clearHostFinishedMatchTransientState() {
        gameSyncManager = null
        pendingConfirmations.clear()
        eliminatedPlayers.clear()
        synchronized(pendingLinesReports) { pendingLinesReports.clear() }
        linesProcessJob?.cancel()
        linesProcessJob = null
        synchronized(finalStatsCollected) { finalStatsCollected.clear() }
        pendingEconomyReports.clear()
        countdownJob?.cancel()
        countdownJob = null
    }

    private fun startSharedCountdown() {
        if (!isHost) return
        if (countdownJob != null) return
        countdownJob = viewModelScope.launch {
            var t = 5
            while (t > 0) {
                // Always read latest ready status
                val state0 = getRoomState().value
                val players = state0?.players ?: emptyList()
                if (players.size < 2 || !players.all { it.isReady }) {
                    break
                }
                // Each tick writes COUNTDOWN with the seconds left (5, 4, 3, 2, 1) and broadcasts
                // the same value, so the game starts about five seconds after the first tick.
                hostManager.updateRoomState { it.copy(phase = LanGamePhase.COUNTDOWN, countdownSeconds = t) }
                hostManager.broadcast(LanMessage.StartCountdown(t))
                delay(1000)
                t -= 1
            }
            // Cleared before the game starts or the room reverts, so a later all-ready state can
            // start a fresh countdown.
            countdownJob = null
            // t reaches 0 only when all five ticks ran; a break leaves t above 0, and the room
            // then goes back to LOBBY with no countdown value.
            if (t == 0 && isHost) {
                startLanGame()
            } else if (t > 0) {
                hostManager.updateRoomState { it.copy(phase = LanGamePhase.LOBBY, countdownSeconds = null) }
            }
        }
    }
    private val finalStatsCollected = mutableMapOf<String, PlayerResultStats>()
}
