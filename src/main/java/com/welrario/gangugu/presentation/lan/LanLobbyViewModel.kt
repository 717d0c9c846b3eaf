package com.welrario.gangugu.presentation.lan

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.model.RoomPerformanceLocalStore
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.multiplayer.lan.DiscoveredLanRoom
import com.welrario.gangugu.multiplayer.lan.LanClientManager
import com.welrario.gangugu.multiplayer.lan.LanDiscoveryManager
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanGameSyncManager
import com.welrario.gangugu.multiplayer.lan.LanHostManager
import com.welrario.gangugu.multiplayer.lan.LanMessage
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LanLobbyViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val userDataRepository: UserDataRepository,
    private val firebaseAuth: FirebaseAuth,
    private val walletService: WalletService,
    private val economyLocalStore: EconomyLocalStore,
    private val roomPerformanceLocalStore: RoomPerformanceLocalStore,
    private val soundController: SoundController,
) : ViewModel() {
    private var countdownJob: Job? = null
    private var gameSyncManager: LanGameSyncManager? = null
    private var isHost = false
    private var lastObservedHostPhase: LanGamePhase? = null
    private var linesProcessJob: Job? = null
    private var roomStateCollectionJob: Job? = null

    /**
     * All three managers run in viewModelScope, so their work is cancelled when the ViewModel is
     * cleared.
     */
    private val hostManager = LanHostManager(appContext, viewModelScope)
    private val clientManager = LanClientManager(viewModelScope)
    private val discoveryManager = LanDiscoveryManager(appContext, viewModelScope)

    private val _uiState = MutableStateFlow<LanLobbyUiState>(LanLobbyUiState.Idle)
    val uiState: StateFlow<LanLobbyUiState> = _uiState.asStateFlow()

    val discoveredRooms: StateFlow<List<DiscoveredLanRoom>> = discoveryManager.rooms

    private val _roomState = MutableStateFlow<LanRoomState?>(null)
    val roomState: StateFlow<LanRoomState?> = _roomState.asStateFlow()

    private val _localPlayerId = MutableStateFlow<String?>(null)
    val localPlayerId: StateFlow<String?> = _localPlayerId.asStateFlow()

    private val _playerBoards = MutableStateFlow<Map<String, List<Int>>>(emptyMap())
    val playerBoards: StateFlow<Map<String, List<Int>>> = _playerBoards.asStateFlow()

    private val pendingConfirmations = linkedMapOf<Int, MutableSet<String>>()
    private val pendingLinesReports = mutableListOf<LanMessage.LinesCompleted>()
    private val eliminatedPlayers = mutableSetOf<String>()

    /**
     * Player id mapped to the System.currentTimeMillis() value at which that player was first seen
     * missing.
     */
    private val pendingEconomyReports = mutableMapOf<String, Long>()
    private var lastKnownPlayerIds = emptySet<String>()

    // Set by markReturningFromPlayAgain(), reset by clearReturningFromPlayAgain().
    private val _returningFromPlayAgain = MutableStateFlow(false)
    val returningFromPlayAgain: StateFlow<Boolean> = _returningFromPlayAgain.asStateFlow()

    private val _multiplayerEconomy = MutableStateFlow(MultiplayerEconomyState())
    val multiplayerEconomy: StateFlow<MultiplayerEconomyState> = _multiplayerEconomy.asStateFlow()

    init {
        viewModelScope.launch {
            // Only PlayerBoard messages are handled here, and the sender part of each pair is
            // ignored.
            hostManager.incomingMessages.collect { (_, message) ->
                if (message is LanMessage.PlayerBoard) {
                    handlePlayerBoard(message)
                }
            }
        }

        viewModelScope.launch {
            roomState.collect { state ->
                if (!isHost) return@collect // Only the host tracks players that dropped out

                // With no earlier snapshot, such as the first state or one after null, nobody
                // counts as lost, so joining never shows up as a drop-out.
                if (state != null && lastKnownPlayerIds.isNotEmpty()) {
                    val newPlayerIds = state.players.map { it.playerId }.toSet()
                        val lostPlayers = lastKnownPlayerIds.minus(newPlayerIds)
                    for (playerId in lostPlayers) {
                        val hostPlayerId = hostManager.state.value.hostPlayerId
                        // The host is never recorded, and a player already recorded keeps their
                        // first timestamp even if they drop out again.
                        if (playerId != hostPlayerId && playerId !in pendingEconomyReports) {
                            pendingEconomyReports[playerId] = System.currentTimeMillis()
                        }
                    }
                }
                // This runs after the diff so the next emission compares against this state. A
                // null state resets it to empty.
                lastKnownPlayerIds = state?.players?.map { it.playerId }?.toSet() ?: emptySet()
            }
        }

        viewModelScope.launch {
            clientManager.events.collect { message ->
                when (message) {
                    is LanMessage.PlayerBoard -> handlePlayerBoard(message)
                    else -> {}
                }
            }
        }
    }

    private val finalStatsCollected = mutableMapOf<String, PlayerResultStats>()

    fun isHostDevice(): Boolean {
        return isHost
    }

    fun markReturningFromPlayAgain() {
        _returningFromPlayAgain.value = true
    }

    fun clearReturningFromPlayAgain() {
        _returningFromPlayAgain.value = false
    }

    fun clearMultiplayerEconomy() {
        _multiplayerEconomy.value = MultiplayerEconomyState()
    }

    fun clearPlayerBoards() {
        _playerBoards.value = emptyMap()
    }

    /**
     * Stores this player's current board locally and shares it with the other devices:
     * the host broadcasts it, a client sends it to the host.
     */
    fun reportPlayerBoard(numbers: List<Int>) {
        // Without a local player id there is nobody to file the board under, so nothing is stored
        // or sent.
        val myId = _localPlayerId.value ?: return
        if (numbers.isEmpty()) return

        // This builds a new map with this player's entry replaced, so the StateFlow emits when the
        // board changes.
        _playerBoards.value = _playerBoards.value + (myId to numbers)

        // The local board is stored before sending, so it shows even if the send never completes.
        viewModelScope.launch {
            if (isHost) {
                hostManager.broadcast(LanMessage.PlayerBoard(myId, numbers))
            } else {
                clientManager.send(LanMessage.PlayerBoard(myId, numbers))
            }
        }
    }

    fun chargeEntryFee(bet: Int) {
        viewModelScope.launch {
            // toLong() binds before the unary minus, so a bet of Int.MIN_VALUE negates without
            // overflowing.
            walletService.updateBalance(WalletChangeReason.MATCH_ENTRY_FEE, -bet.toLong())
        }
    }

}
