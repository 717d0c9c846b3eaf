/*
 * Merges the current player and a live room stream into one GameUiState, and sends board taps to
 * the repository. initialize stores the room id and starts loading. Once the player's id is
 * fetched, it selects that player's board, turn flag and line count from every room update.
 */
package com.welrario.gangugu.feature.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welrario.gangugu.domain.repository.GameRepository
import com.welrario.gangugu.domain.repository.PlayerRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameViewModel @Inject constructor(
    private val gameRepository: GameRepository,
    private val playerRepository: PlayerRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    /**
     * Empty until initialize runs; loadData and handleCellClick both read it.
     */
    private var currentRoomId: String = ""

    fun initialize(roomId: String) {
        currentRoomId = roomId
        loadData()
    }

    private fun loadData() {
        viewModelScope.launch {
            playerRepository.getCurrentPlayer()
                .onSuccess { player ->
                    // No current player is reported like a failed load.
                    val uid = player?.id
                        ?: return@onSuccess _uiState.update { it.copy(error = "Failed to load player data.") }
                    // Stored before the room stream starts, so handleCellClick has the id once a
                    // turn arrives.
                    _uiState.update { it.copy(localPlayerId = uid) }
                    
                    // Collecting suspends this coroutine while the stream runs, and each room
                    // emission rewrites every room-derived field.
                    gameRepository.observeGameRoom(currentRoomId).collect { room ->
                        val me = room?.players?.get(uid)
                        // A null room gives a null board, isMyTurn false and zero lines; a room
                        // without this uid falls back only for board and lines.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                gameRoom = room,
                                localPlayerBoard = me?.board,
                                isMyTurn = room?.currentTurnUid == uid,
                                completedLines = me?.completedLines ?: 0
                            )
                        }
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(error = "Failed to load player data.") }
                }
        }
    }

    fun onEvent(event: GameUiEvent) {
        when (event) {
            is GameUiEvent.CellClicked -> handleCellClick(event.number)
            GameUiEvent.CallNumberClicked -> handleCallNumber()
        }
    }

    private fun handleCellClick(number: Int) {
        // Checked at tap time; taps before the first room emission are ignored, since isMyTurn
        // starts false.
        if (_uiState.value.isMyTurn) {
            viewModelScope.launch {
                // Success sets nothing here; only the room collector changes the board or the
                // turn.
                gameRepository.callNumber(currentRoomId, _uiState.value.localPlayerId, number)
                    .onFailure {
                        _uiState.update { it.copy(error = "Failed to call number.") }
                    }
            }
        }
    }

    private fun handleCallNumber() {
    }
}
