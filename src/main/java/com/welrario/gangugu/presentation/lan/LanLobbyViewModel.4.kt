package com.welrario.gangugu.presentation.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.domain.repository.FavoriteGroupItem
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.multiplayer.lan.LanDiscoveryManager
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanGameSyncManager
import com.welrario.gangugu.multiplayer.lan.LanHostManager
import com.welrario.gangugu.multiplayer.lan.LanMessage
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LanLobbyViewModel(
    private val userDataRepository: UserDataRepository,
    private val discoveryManager: LanDiscoveryManager,
) : ViewModel() {
    private val firebaseAuth = FirebaseAuth.getInstance()

    private val hostManager = LanHostManager(viewModelScope)
    private val roomState: StateFlow<LanRoomState> = hostManager.roomState

    private var gameSyncManager: LanGameSyncManager? = null
    private val pendingConfirmations = mutableMapOf<Int, MutableSet<String>>()
    private val eliminatedPlayers = mutableSetOf<String>()

    fun addFavoriteGroupIfSignedIn(groupId: String, roomName: String, playerNames: List<String>, gridSize: Int) {
        // Without a signed-in user nothing is saved.
        val user = firebaseAuth.currentUser ?: return
        val uid = user.uid ?: return
        viewModelScope.launch {
            val groupItem = FavoriteGroupItem(
                groupId = groupId,
                name = roomName,
                memberNames = playerNames,
                gridSize = gridSize,
                savedAtMillis = System.currentTimeMillis(),
            )
            userDataRepository.addFavoriteGroup(uid, groupItem)
        }
    }

    private fun handleWrongConfirmation(playerId: String) {
        // The player is marked eliminated before any early return below, so the mark stays even
        // when the room has no players.
        eliminatedPlayers.add(playerId)
        val state = roomState.value ?: return
        val players = state.players
        if (players.isEmpty()) return

        val playerIds = players.map { it.id }
        var manager = gameSyncManager
        // The sync manager is rebuilt whenever it is missing or its players differ from the
        // room's, seeded with the room's grid size and current turn.
        if (manager == null || !manager.matchesPlayerIds(playerIds)) {
            manager = LanGameSyncManager(
                gridSize = state.gridSize,
                initialPlayerIds = playerIds,
                initialTurnPlayerId = state.currentTurnPlayerId,
            )
            gameSyncManager = manager
        }

        manager.eliminatePlayer(playerId)

        // At most one player left: the game ends without a winner
        if (manager.activePlayerCount() <= 1) {
            hostManager.updateRoomState {
                it.copy(
                    phase = LanGamePhase.FINISHED,
                    activeCall = null,
                    winnerId = null,
                    lastEvent = "No winner",
                )
            }
            viewModelScope.launch {
                hostManager.broadcast(LanMessage.Winner("", "No winner"))
                hostManager.broadcast(LanMessage.ActiveCallUpdate(null))
                // Rankings run in the same coroutine after both broadcasts, 300 ms later, so they
                // always follow them.
                delay(300)
                collectAndBroadcastRankings(winnerId = null)
            }
            return
        }

        // If every remaining player has confirmed the last call, pass the turn on
        val calledNum = state.lastCalledNumber
        if (calledNum != null) {
            val confirmations = pendingConfirmations[calledNum]
            if (confirmations != null) {
                // Eliminated players, including this one, are left out, so confirmations collected
                // earlier can now cover everyone. Example: 4 players, 3 confirmed, one eliminated,
                // so 3 active and 3 >= 3 passes the turn.
                val activeSet = players.map { it.id }.filterNot { it in eliminatedPlayers }
                if (activeSet.isNotEmpty() && confirmations.size >= activeSet.size) {
                    // Dropping the entry first means a later elimination finds no set for this
                    // number and cannot rotate the turn again.
                    pendingConfirmations.remove(calledNum)
                    val nextPlayerId = manager.rotateTurnAfterManual()
                    hostManager.updateRoomState {
                        it.copy(currentTurnPlayerId = nextPlayerId, activeCall = null)
                    }
                    viewModelScope.launch {
                        hostManager.broadcast(LanMessage.TurnUpdate(nextPlayerId))
                        hostManager.broadcast(LanMessage.ActiveCallUpdate(null))
                    }
                }
            }
        }
    }

    fun startLanDiscovery() {
        discoveryManager.startDiscovery()
    }

    fun stopLanDiscovery() {
        discoveryManager.stopDiscovery()
    }

}
