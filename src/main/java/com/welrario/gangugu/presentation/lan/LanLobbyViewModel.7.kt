package com.welrario.gangugu.presentation.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.lan.LanClientManager
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanHostManager
import com.welrario.gangugu.multiplayer.lan.LanMessage
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LanLobbyViewModel : ViewModel() {

    private var isHost = false
    private val hostManager = LanHostManager()
    private val clientManager = LanClientManager()

    private val _roomState = MutableStateFlow<LanRoomState?>(null)

    private val _localPlayerId = MutableStateFlow<String?>(null)

    fun updateBetTier(bet: Int) {
        viewModelScope.launch {
            val playerId = _localPlayerId.value ?: return@launch
            val tier = MultiplayerMatchRules.clampBetTier(bet)
            val required = MultiplayerMatchRules.requiredCoinsForBet(tier)
            // The clamped tier's coin requirement is checked, not the raw bet, so an out-of-range
            // bet is judged at the tier it would become. If the balance falls short, nothing
            // changes and nothing is sent.
            if (currentBalance() < required) return@launch
            val phase = roomState.value?.phase
            // Bet tiers are frozen once grid filling or play has begun.
            if (phase == LanGamePhase.PLAYING || phase == LanGamePhase.FILLING) return@launch
            if (isHost) {
                hostManager.updateRoomState { state ->
                    state.copy(players = state.players.map {
                        if (it.id == playerId) it.copy(betTier = tier) else it
                    })
                }
                hostManager.currentState()?.also {
                    _roomState.value = it
                    hostManager.broadcast(LanMessage.ReadyStateBroadcast(it.toSnapshot()))
                }
            } else {
                // The local copy is updated ahead of the host only in these phases. The update is
                // still sent to the host either way.
                roomState.value?.let { st ->
                    if (st.phase == LanGamePhase.LOBBY ||
                        st.phase == LanGamePhase.COUNTDOWN ||
                        st.phase == LanGamePhase.FINISHED
                    ) {
                        _roomState.value = st.copy(players = st.players.map {
                            if (it.id == playerId) it.copy(betTier = tier) else it
                        })
                    }
                }
                clientManager.send(LanMessage.BetTierUpdate(playerId = playerId, betTier = tier))
            }
        }
    }

    fun setManualGridFillingEnabled(enabled: Boolean) {
        viewModelScope.launch {
            val playerId = _localPlayerId.value ?: return@launch
            val phase = roomState.value?.phase
            if (phase == LanGamePhase.PLAYING || phase == LanGamePhase.FILLING) return@launch
            if (isHost) {
                hostManager.updateRoomState { state ->
                    state.copy(players = state.players.map {
                        if (it.id == playerId) {
                            // Any toggle clears gridFilled, so a player who switches modes has to
                            // fill the grid again.
                            it.copy(
                                manualGridEnabled = enabled,
                                gridFilled = false,
                            )
                        } else it
                    })
                }
                hostManager.currentState()?.also {
                    _roomState.value = it
                    hostManager.broadcast(LanMessage.ReadyStateBroadcast(it.toSnapshot()))
                }
            } else {
                roomState.value?.let { st ->
                    _roomState.value = st.copy(players = st.players.map {
                        if (it.id == playerId) it.copy(manualGridEnabled = enabled, gridFilled = false) else it
                    })
                }
                clientManager.send(LanMessage.ManualGridToggle(playerId = playerId, enabled = enabled))
            }
        }
    }

    fun reportGridFillDone() {
        viewModelScope.launch {
            val st = roomState.value ?: return@launch
            if (st.phase != LanGamePhase.FILLING) return@launch
            val playerId = _localPlayerId.value ?: return@launch
            // Clients only report completion. The host alone decides when play starts.
            if (!isHost) {
                clientManager.send(LanMessage.GridFillDone(playerId = playerId))
                return@launch
            }
            hostManager.updateRoomState { state ->
                state.copy(players = state.players.map {
                    if (it.id == playerId) it.copy(gridFilled = true) else it
                })
            }
            val latest = hostManager.currentState() ?: return@launch
            // This is computed after this player's own flag is set. Players without manual filling
            // never hold up the start.
            val stillWaiting = latest.players.filter { it.manualGridEnabled && !it.gridFilled }.map { it.id }
            // Broadcast the filled flag even when others are still filling, so every peer sees
            // progress.
            hostManager.currentState()?.also {
                _roomState.value = it
                hostManager.broadcast(LanMessage.ReadyStateBroadcast(it.toSnapshot()))
            }
            if (stillWaiting.isNotEmpty()) return@launch
            // Every manual filler is done: start play with a random first player and a clean round.
            val first = latest.players.random().id
            hostManager.updateRoomState {
                it.copy(
                    phase = LanGamePhase.PLAYING,
                    countdownEndsAt = null,
                    winnerId = null,
                    currentTurnPlayerId = first,
                    calledNumber = null,
                    lastCallerId = null,
                    calledList = emptyList(),
                    wrongNumberCallerId = null,
                    finishReason = null,
                    bingoLines = emptyList(),
                )
            }
            hostManager.currentState()?.also {
                _roomState.value = it
                hostManager.broadcast(LanMessage.ReadyStateBroadcast(it.toSnapshot()))
                // The turn message follows the full state broadcast, so peers already hold the
                // PLAYING phase.
                hostManager.broadcast(LanMessage.TurnUpdate(playerId = first))
            }
        }
    }

    fun ensureInitialTurn() {
        viewModelScope.launch {
            if (!isHost) return@launch
            val st = roomState.value ?: return@launch
            val playerList = st.players
            // A turn is only meaningful with two or more players.
            if (playerList.size < 2) return@launch
            // An existing turn is kept, so repeated calls never reassign the first player.
            if (st.currentTurnPlayerId != null) return@launch
            val first = playerList.random().id
            hostManager.updateRoomState { it.copy(currentTurnPlayerId = first) }
            hostManager.broadcast(LanMessage.TurnUpdate(playerId = first))
        }
    }
}
