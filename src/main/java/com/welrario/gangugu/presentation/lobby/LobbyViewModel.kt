/*
 * Runs the lobby's create-room and join-room actions and publishes their progress as one
 * observable state. Each action sets Loading, reads the first emitted current user, and stops with
 * Error if there is none. Otherwise it calls the game repository and maps the Result to
 * RoomCreated, RoomJoined or Error. Both actions write the same flow, so whichever coroutine
 * finishes last decides the state.
 */
package com.welrario.gangugu.presentation.lobby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.domain.repository.AuthRepository
import com.welrario.gangugu.domain.repository.GameRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LobbyViewModel @Inject constructor(
    private val gameRepository: GameRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Starts as Idle; only this class writes it, and observers get the read-only view.
     */
    private val _uiState = MutableStateFlow<LobbyUiState>(LobbyUiState.Idle)
    val uiState: StateFlow<LobbyUiState> = _uiState.asStateFlow()

    fun createRoom(gridSize: Int) {
        viewModelScope.launch {
            _uiState.value = LobbyUiState.Loading

            // Get the current user
            val currentUser = authRepository.getCurrentUser().first()

            // first() takes a single snapshot of the user, so a null stops here before any
            // repository call.
            if (currentUser == null) {
                _uiState.value = LobbyUiState.Error("User not logged in")
                return@launch
            }

            // The exception's message becomes the Error text, with a fallback when it is null.
            gameRepository.createRoom(currentUser.uid, gridSize)
                .onSuccess { roomId ->
                    _uiState.value = LobbyUiState.RoomCreated(roomId)
                }
                .onFailure { exception ->
                    _uiState.value = LobbyUiState.Error(exception.message ?: "Unknown Error")
                }
        }
    }

    fun joinRoom(roomId: String) {
        viewModelScope.launch {
            _uiState.value = LobbyUiState.Loading

            val currentUser = authRepository.getCurrentUser().first()

            if (currentUser == null) {
                _uiState.value = LobbyUiState.Error("User not logged in")
                return@launch
            }

            gameRepository.joinRoom(roomId, currentUser.uid)
                .onSuccess {
                    // Reports the id that was passed in.
                    _uiState.value = LobbyUiState.RoomJoined(roomId)
                }
                .onFailure { exception ->
                    _uiState.value = LobbyUiState.Error(exception.message ?: "Could not join room")
                }
        }
    }

    /**
     * Does not cancel a running action, which can still overwrite Idle when it completes.
     */
    fun resetState() {
        _uiState.value = LobbyUiState.Idle
    }
}
