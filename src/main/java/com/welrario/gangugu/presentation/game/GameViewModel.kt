/*
 * Drives one game room screen. It combines the remote room, the signed-in user's id and a board
 * kept only on this device into a single UI state flow, and it sends taps either to board setup or
 * to calling a number. The room id comes from the saved navigation arguments and must be present
 * when the ViewModel is built.
 */
package com.welrario.gangugu.presentation.game

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.domain.logic.NumberPoolManager
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.domain.model.GameRoom
import com.welrario.gangugu.domain.model.GameStatus
import com.welrario.gangugu.domain.repository.AuthRepository
import com.welrario.gangugu.domain.repository.GameRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class GameViewModel @Inject constructor(
    private val gameRepository: GameRepository,
    private val authRepository: AuthRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Construction fails here if the argument is absent, so every other member can assume a
     * non-null room id.
     */
    val roomId: String = savedStateHandle.get<String>("roomId")
        ?: throw IllegalArgumentException("Room ID missing")
    
    private val _gameState = MutableStateFlow<GameRoom?>(null)
    private val _currentUserId = MutableStateFlow<String?>(null)
    /**
     * Placeholder board of size 5 until the first room arrives; the collector below replaces it
     * when the room's grid size differs.
     */
    private val _localBoard = MutableStateFlow<Board>(Board(5))
    
    /**
     * Rebuilt whenever any of the three sources emits. isLoading stays true until a non-null room
     * is received. With WhileSubscribed(5000), the upstream keeps running for five seconds after
     * the last collector leaves.
     */
    val uiState: StateFlow<GameUiState> = combine(
        _gameState, _currentUserId, _localBoard
    ) { room, userId, board ->
        GameUiState(
            gameRoom = room,
            localPlayerBoard = board,
            localPlayerId = userId,
            isMyTurn = room?.currentTurnUid == userId,
            isLoading = room == null
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = GameUiState()
    )

    init {
        viewModelScope.launch {
            authRepository.getCurrentUser().collect { user ->
                _currentUserId.value = user?.uid
            }
        }
        
        viewModelScope.launch {
            gameRepository.observeGameRoom(roomId).collect { room ->
                _gameState.value = room
                // A null room is still published so the UI shows loading, but the board is left
                // untouched.
                if (room == null) return@collect
                
                // Reset the local board if its size no longer matches the room's grid
                if ((room.status == GameStatus.WAITING || 
                     room.status == GameStatus.FILLING) && 
                    _localBoard.value.gridSize != room.gridSize) {
                    // Example: a room with gridSize 4 while the local board has gridSize 5 gives
                    // an empty board of size 4. Once the game leaves WAITING or FILLING, the board
                    // is kept as it is.
                    _localBoard.value = Board.createEmpty(room.gridSize)
                }
            }
        }
    }

    fun onEvent(event: GameUiEvent) {
        when (event) {
            is GameUiEvent.CellClicked -> onCellClicked(event.number)
            GameUiEvent.ReadyClicked -> startGame()
        }
    }

    fun onCellClicked(number: Int) {
        // Taps do nothing until both the room and the user id have arrived.
        val state = _gameState.value ?: return
        val currentUserId = _currentUserId.value ?: return

        // During setup, each tap replaces the whole board with a new random layout of the pool's
        // numbers. The tapped number is not used in this branch.
        if (state.status == GameStatus.WAITING || 
            state.status == GameStatus.FILLING) {
            // Setup phase: fill the local board randomly
            val numbers = NumberPoolManager(state.gridSize, state.gridSize).allNumbers()
            _localBoard.value = Board.createRandom(state.gridSize, numbers)
        } else if (state.status == GameStatus.PLAYING && 
                   state.currentTurnUid == currentUserId) {
            // Gameplay phase: Call number
            callNumber(number)
        }
    }

    fun startGame() {
    }

    /**
     * Turn ownership is checked by onCellClicked, not here. The repository call runs in its own
     * coroutine and its result is not read.
     */
    private fun callNumber(number: Int) {
        val currentUserId = _currentUserId.value ?: return
        viewModelScope.launch {
            gameRepository.callNumber(roomId, currentUserId, number)
        }
    }
}
