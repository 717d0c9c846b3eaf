package com.welrario.gangugu.presentation.lan

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.lan.DiscoveredLanRoom
import com.welrario.gangugu.multiplayer.lan.LanClientManager
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanHostManager
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.multiplayer.lan.toRoomState
import com.google.firebase.auth.FirebaseAuth
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

// Lobby for LAN rooms: creating and joining reset the room state, then run the host or
// client flow in a coroutine and report the outcome through the callbacks.
class LanLobbyViewModel(application: Application) : ViewModel() {

    private val appContext: Context = application.applicationContext
    private val firebaseAuth = FirebaseAuth.getInstance()

    private val hostManager = LanHostManager()
    private val clientManager = LanClientManager()
    private val _uiState = MutableStateFlow<LanLobbyUiState>(LanLobbyUiState.Idle)
    private val _roomState = MutableStateFlow<LanRoomState?>(null)
    private val _playerBoards = MutableStateFlow<Map<String, List<Int>>>(emptyMap())
    /**
     * Falls back to "local-player" when the guest id is blank. Create and join replace it with the
     * resolved player id.
     */
    private val _localPlayerId = MutableStateFlow(GuestAccountManager.getGuestId(appContext).ifBlank { "local-player" })
    private var roomStateCollectionJob: Job? = null
    private var isHost = false

    fun createLanRoom(
        roomName: String,
        gridSize: Int,
        performanceKeyOverride: String? = null,
        onRoomCreated: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        if (roomName.isBlank()) {
            onError("Room name cannot be empty")
            return
        }

        // Clears the previous room and stops its collector before the new flow starts. Otherwise
        // an old room's updates would land in the new room's state.
        _roomState.value = null
        _playerBoards.value = emptyMap()
        roomStateCollectionJob?.cancel()

        viewModelScope.launch {
            _uiState.value = LanLobbyUiState.CreatingRoom
            try {
                val required = MultiplayerMatchRules.requiredCoinsForBet()
                val balance = currentBalance()
                // The coin check runs before any hosting or network work. On failure the state
                // returns to Idle.
                if (balance < required) {
                    _uiState.value = LanLobbyUiState.Idle
                    onError("You need at least $required coins to create multiplayer rooms.")
                    return@launch
                }

                val user = firebaseAuth.currentUser
                val identity = resolveLanIdentity(user?.uid)
                val playerId = user?.uid ?: GuestAccountManager.ensureGuestId(appContext)
                _localPlayerId.value = playerId

                isHost = true
                val roomId = UUID.randomUUID().toString()
                val resolvedPerformanceKey = performanceKeyOverride ?: "lan_$roomId"
                hostManager.startHosting(
                    roomName,
                    gridSize,
                    playerId,
                    identity.displayName,
                    identity.isPremium,
                    roomId,
                    resolvedPerformanceKey
                )

                roomStateCollectionJob = viewModelScope.launch {
                    hostManager.roomState.collectLatest { room ->
                        _roomState.value = room
                        _playerBoards.value = hostManager.playerBoards.value
                    }
                }
                // The key passed to onRoomCreated is always "lan_" plus roomId, even when
                // performanceKeyOverride sets a different performance key.
                val roomKey = "lan_$roomId"
                // Seeds the state at once instead of waiting for the collector's first emission.
                _roomState.value = hostManager.currentState()
                restoreRoomPerformance(resolvedPerformanceKey)
                _uiState.value = LanLobbyUiState.Idle
                onRoomCreated(roomKey)
            } catch (e: Exception) {
                _uiState.value = LanLobbyUiState.Error(e.message ?: "Failed to create LAN room")
                onError(e.message ?: "Failed to create LAN room")
            }
        }
    }

    fun joinLanRoom(
        room: DiscoveredLanRoom,
        onJoined: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val host = room.host ?: run {
            onError("Could not resolve host for room")
            return
        }
        val port = room.port ?: run {
            onError("Could not resolve host for room")
            return
        }

        _roomState.value = null
        _playerBoards.value = emptyMap()
        roomStateCollectionJob?.cancel()

        viewModelScope.launch {
            try {
                val required = MultiplayerMatchRules.requiredCoinsForBet()
                val balance = currentBalance()
                if (balance < required) {
                    onError("You need at least $required coins to join multiplayer rooms.")
                    return@launch
                }

                val infoResponse = clientManager.requestRoomInfo(host, port)
                if (!infoResponse.accepted) {
                    onError(infoResponse.reason ?: "Could not join room")
                    return@launch
                }

                val performanceKey = infoResponse.roomSnapshot?.performanceKey
                    ?.takeIf { it.isNotBlank() }
                    ?: infoResponse.roomSnapshot?.roomId?.let { "lan_$it" }
                    ?: "lan_${room.host}_${room.port}_${room.roomName}_${room.gridSize}"
                    .replace(Regex("[^A-Za-z0-9_]"), "_")
                
                // Joining is refused once the room is counting down, filling or playing. A missing
                // snapshot does not block the join.
                if (infoResponse.roomSnapshot?.toRoomState()?.phase == LanGamePhase.COUNTDOWN ||
                    infoResponse.roomSnapshot?.toRoomState()?.phase == LanGamePhase.FILLING ||
                    infoResponse.roomSnapshot?.toRoomState()?.phase == LanGamePhase.PLAYING
                ) {
                    onError("Currently playing")
                    return@launch
                }

                val user = firebaseAuth.currentUser
                val identity = resolveLanIdentity(user?.uid)
                val playerId = user?.uid ?: GuestAccountManager.ensureGuestId(appContext)
                _localPlayerId.value = playerId

                isHost = false
                clientManager.connectAndJoin(
                    host,
                    port,
                    playerId,
                    identity.displayName,
                    identity.isPremium
                )

                roomStateCollectionJob = viewModelScope.launch {
                    clientManager.roomState.collectLatest { clientRoom ->
                        if (!isHost) {
                            _roomState.value = clientRoom
                            _playerBoards.value = clientManager.playerBoards.value
                        }
                    }
                }

                // The room key comes from roomId, not from the performance key, so the two can
                // differ. Without a roomId it falls back to the discovery service name.
                val roomKey = infoResponse.roomSnapshot?.roomId
                    ?.takeIf { it.isNotBlank() }
                    ?.let { "lan_$it" }
                    ?: "lan_${room.serviceName}"
                restoreRoomPerformance(performanceKey)
                onJoined(roomKey)
            } catch (e: Exception) {
                onError(e.message ?: "Failed to join LAN room")
            }
        }
    }
}
