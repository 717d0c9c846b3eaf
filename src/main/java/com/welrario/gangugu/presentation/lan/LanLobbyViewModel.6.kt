package com.welrario.gangugu.presentation.lan

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.lan.LanClientManager
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanGameSyncManager
import com.welrario.gangugu.multiplayer.lan.LanHostManager
import com.welrario.gangugu.multiplayer.lan.LanMessage
import com.welrario.gangugu.multiplayer.lan.LanPlayer
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LanLobbyViewModel : ViewModel() {
    lateinit var _roomState: MutableStateFlow<LanRoomState?>
    private lateinit var _localPlayerId: MutableStateFlow<String?>
    lateinit var _playerBoards: MutableStateFlow<Map<String, List<Int>>>
    private lateinit var eliminatedPlayers: MutableSet<String>
    var isHost: Boolean = false
    private lateinit var pendingEconomyReports: MutableMap<String, Long>
    lateinit var hostManager: LanHostManager
    lateinit var clientManager: LanClientManager

    private var gameSyncManager: LanGameSyncManager? = null
    var lastObservedHostPhase: LanGamePhase? = null
    private var roomStateCollectionJob: Job? = null
    private var lastKnownPlayerIds: Set<String> = emptySet()
    private lateinit var finalStatsCollected: MutableMap<String, PlayerResultStats>

    fun leaveRoom() {
        viewModelScope.launch {
            gameSyncManager = null
            eliminatedPlayers.clear()
            pendingEconomyReports.clear()
            lastObservedHostPhase = null
            lastKnownPlayerIds = emptySet()
            _playerBoards.value = emptyMap()
            // Locked on the map itself; any other access to it must take the same lock.
            synchronized(finalStatsCollected) { finalStatsCollected.clear() }
            // The host stops serving and a client disconnects before the room state is set to
            // null.
            if (isHost) {
                hostManager.stopHosting()
            } else {
                clientManager.disconnect()
            }
            _roomState.value = null
            _localPlayerId.value = null
            roomStateCollectionJob?.cancel()
            roomStateCollectionJob = null
        }
    }

    fun startLanGame() {
        viewModelScope.launch {
            if (!isHost) return@launch
            val state = roomState.value ?: return@launch
            if (state.players.size < 2) return@launch

            pendingEconomyReports.clear()
            val manualPlayerIds = state.players
                .filter { it.isManualGridEnabled }
                .map { it.id }
            // Chosen before the state update but used only when no player has a manual grid; the
            // list is non-empty here because of the size check.
            val firstTurnPlayerId = state.players.random().id

            // Every player's ready flag is cleared so a finished game needs a fresh round of ready
            // toggles. With any manual-grid player the game opens in FILLING with no turn holder.
            hostManager.updateRoomState { currentState ->
                currentState.copy(
                    players = currentState.players.map { player ->
                        player.copy(
                            isReady = false,
                            isManualGridEnabled = !player.isManualGridEnabled
                        )
                    },
                    started = true,
                    phase = if (manualPlayerIds.isNotEmpty()) LanGamePhase.FILLING else LanGamePhase.PLAYING,
                    winnerId = null,
                    winnerName = null,
                    turnPlayerId = if (manualPlayerIds.isNotEmpty()) null else firstTurnPlayerId,
                    lastActionId = null,
                    lastActionText = null,
                    eliminatedPlayerIds = emptyList(),
                    pendingReports = null,
                    pendingVotes = null,
                    turnOrder = emptyList()
                )
            }

            // Read back after the update so the broadcast carries exactly what the host stored.
            val updated = hostManager.currentState() ?: return@launch
            hostManager.broadcast(LanMessage.ReadyStateBroadcast(updated.toSnapshot()))
            // With manual-grid players the phase is FILLING and turnPlayerId is null, so no turn
            // is announced yet.
            if (manualPlayerIds.isEmpty()) {
                hostManager.broadcast(LanMessage.TurnUpdate(firstTurnPlayerId))
            }
        }
    }

    fun toggleReady() {
        viewModelScope.launch {
            val state = roomState.value ?: return@launch
            val me = _localPlayerId.value ?: return@launch
            val player = state.players.firstOrNull { it.id == me } ?: return@launch
            val nextReady = !player.isReady
            val requiredBalance = MultiplayerMatchRules.requiredCoinsForBet(player.bet)
            // This check applies whether readying or un-readying, so a short balance blocks both.
            if (currentBalance() < requiredBalance) return@launch
            Log.d(
                "LAN_READY",
                "VM.toggleReady isHost=$isHost me=$me currentReady=${player.isReady} newReady=$nextReady players=${state.players.map { p -> p.id to p.isReady }}"
            )

            // Clients do not touch their own room state; they wait for the host's
            // ReadyStateBroadcast.
            if (!isHost) {
                Log.d("LAN_READY", "CLIENT: sending PlayerReady to host me=$me ready=$nextReady")
                clientManager.send(LanMessage.PlayerReady(me, nextReady))
                return@launch
            }

            hostManager.updateRoomState { currentState ->
                currentState.copy(players = currentState.players.map { p ->
                    if (p.id == me) p.copy(isReady = nextReady) else p
                })
            }
            val updated = hostManager.currentState() ?: return@launch
            Log.d(
                "LAN_READY",
                "HOST: after toggleReady players=${updated.players.map { p -> p.id to p.isReady }}"
            )
            // The host sets its own state directly because it does not receive its own broadcast
            // here.
            _roomState.value = updated
            hostManager.broadcast(LanMessage.ReadyStateBroadcast(updated.toSnapshot()))

            // Once everyone is ready again after a finished game, reset the room for a rematch
            if (state.phase == LanGamePhase.FINISHED &&
                updated.players.size >= 2 &&
                updated.players.all { readyPlayer -> readyPlayer.isReady }
            ) {
                // Tests `state.phase`, the phase from before the toggle. After the reset the state
                // is read and broadcast again, so clients get two snapshots in a row.
                resetRoomForNewGameIfFinished(preserveReadyStates = true)
                val rematchState = hostManager.currentState() ?: return@launch
                _roomState.value = rematchState
                hostManager.broadcast(LanMessage.ReadyStateBroadcast(rematchState.toSnapshot()))
            }
        }
    }
}
