package com.welrario.gangugu.presentation.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.multiplayer.MultiplayerFinalStats
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.MultiplayerWinClaim
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanHostManager
import com.welrario.gangugu.multiplayer.lan.LanMessage
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.multiplayer.lan.RankEntry
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LanLobbyViewModel : ViewModel() {

    private val hostManager: LanHostManager = LanHostManager()
    private var isHost: Boolean = false
    
    private val _roomState = MutableStateFlow<LanRoomState?>(null)
    val roomState: StateFlow<LanRoomState?> = _roomState

    private var linesProcessJob: Job? = null
    private val pendingLinesReports = mutableListOf<LanMessage.LinesCompleted>()

    // Host: receive messages from connected players
    private suspend fun handleHostMessage(playerId: String, message: LanMessage) {
        if (!isHost) return
        when (message) {
            is LanMessage.NumberCalled -> {
                // The sending player is recorded as the caller of the number.
                onLanNumberClicked(message.number, callerIdOverride = playerId)
            }
            is LanMessage.PlayerConfirmed -> {
                // Mark that player has confirmed the current called number
                if (message.playerId != playerId) return
                handleConfirmationFromPlayer(playerId, message.number)
            }
            is LanMessage.PlayerReady -> {
                // Update lobby ready states. If we're finished and all players are ready, host auto-starts new game.
                val currentPhase = roomState.value?.phase
                hostManager.updateRoomState { room ->
                    val updated = room.players.map { p ->
                        if (p.id == playerId) p.copy(isReady = message.isReady) else p
                    }
                    room.copy(players = updated)
                }
                val current = hostManager.currentState()
                val currentValue = current ?: return
                _roomState.value = currentValue
                hostManager.broadcast(LanMessage.ReadyStateBroadcast(currentValue.toSnapshot()))

                if (currentPhase == LanGamePhase.FINISHED && currentValue.players.size >= 2 && currentValue.players.all { it.isReady }) {
                    // Reset the finished room for a new game, keeping the ready states
                    resetRoomForNewGameIfFinished(preserveReadyStates = true)
                    val updated = hostManager.currentState() ?: return
                    _roomState.value = updated
                    hostManager.broadcast(LanMessage.ReadyStateBroadcast(updated.toSnapshot()))
                }
            }
            is LanMessage.LinesCompleted -> {
                if (message.playerId != playerId) return
                handleLinesCompleted(message)
            }
            is LanMessage.FinalLines -> {
                if (message.playerId != playerId) return
                handleFinalLines(message)
            }
            is LanMessage.EconomyReport -> {
                handleEconomyReport(message)
            }
            is LanMessage.PlayerBoard -> {
                handlePlayerBoard(message)
            }
            else -> {
                // ignore other types from players (host broadcasts)
            }
        }
    }

    private fun handleLinesCompleted(report: LanMessage.LinesCompleted) {
        val room = roomState.value ?: return
        if (room.phase != LanGamePhase.PLAYING || room.winnerId != null) return
        
        val lastNumber = room.calledNumbers.lastOrNull() ?: return
        if (report.number != lastNumber) return // Stale report
        
        synchronized(pendingLinesReports) {
            pendingLinesReports.add(report)
        }
        
        linesProcessJob?.cancel()
        linesProcessJob = viewModelScope.launch {
            delay(150L) // Grace window to gather concurrent reports
            processLinesReports()
        }
    }

    private suspend fun processLinesReports() {
        val room = roomState.value ?: return
        if (room.phase != LanGamePhase.PLAYING || room.winnerId != null) return
        
        val lastNumber = room.calledNumbers.lastOrNull() ?: return
        val relevantReports = synchronized(pendingLinesReports) {
            val list = pendingLinesReports.filter { it.number == lastNumber }
            pendingLinesReports.clear()
            list
        }
        if (relevantReports.isEmpty()) return
        
        val callerId = room.lastCallerId
        val players = room.players
        
        val winnerId = determineWinner(relevantReports, callerId) ?: return
        
        val winnerName = players.firstOrNull { it.id == winnerId }?.name ?: "Winner"
        
        hostManager.updateRoomState { current ->
            current.copy(
                phase = LanGamePhase.FINISHED,
                winnerId = winnerId,
                winnerName = winnerName
            )
        }
        hostManager.broadcast(LanMessage.Winner(winnerId, winnerName))
        
        linesProcessJob = viewModelScope.launch {
            collectAndBroadcastRankings(winnerId)
        }
    }

    private fun determineWinner(reports: List<LanMessage.LinesCompleted>, callerId: String?): String? {
        return MultiplayerMatchRules.determineWinner(
            reports = reports.map {
                MultiplayerWinClaim(
                    playerId = it.playerId,
                    linesCount = it.linesCount,
                    markedCount = it.markedCount,
                    coloredCount = it.coloredCount
                )
            },
            currentCallerId = callerId
        )
    }

    private val eliminatedPlayers = mutableSetOf<String>()
    private val finalStatsCollected = mutableMapOf<String, PlayerResultStats>()

    private fun handleFinalLines(msg: LanMessage.FinalLines) {
        val room = roomState.value
        if (room?.phase != LanGamePhase.FINISHED) return
        synchronized(finalStatsCollected) {
            finalStatsCollected[msg.playerId] = PlayerResultStats(
                linesCount = msg.linesCount,
                count5 = msg.count5,
                count4 = msg.count4,
                count3 = msg.count3,
                count2 = msg.count2
            )
        }
    }

    private suspend fun collectAndBroadcastRankings(winnerId: String?) {
        val room = roomState.value ?: return
        val players = room.players
        
        // Grace period for final lines broadcasting
        delay(500L)
        
        val statsSnapshot = synchronized(finalStatsCollected) {
            finalStatsCollected.toMap()
        }
        
        val ranked = MultiplayerMatchRules.rankPlayers(
            playerIds = players.map { it.id },
            linesByPlayerId = players.associate { p ->
                val s = statsSnapshot[p.id] ?: PlayerResultStats(0, 0, 0, 0, 0)
                p.id to MultiplayerFinalStats(
                    linesCount = s.linesCount,
                    count5 = s.count5,
                    count4 = s.count4,
                    count3 = s.count3,
                    count2 = s.count2
                )
            },
            winnerId = winnerId,
            eliminatedPlayerIds = eliminatedPlayers.toSet()
        )
        
        val entries = ranked.map { (id, rank) -> RankEntry(id, rank) }
        hostManager.updateRoomState { current ->
            current.copy(rankings = entries)
        }
        hostManager.broadcast(LanMessage.Rankings(entries))
    }
}
