/*
 * Defines the lobby screen's states: idle, loading, a created or joined room with its id, or an
 * error message.
 */
package com.welrario.gangugu.presentation.lobby

sealed class LobbyUiState {
    object Idle : LobbyUiState()
    object Loading : LobbyUiState()
    data class RoomCreated(val roomId: String) : LobbyUiState()
    data class RoomJoined(val roomId: String) : LobbyUiState()
    data class Error(val message: String) : LobbyUiState()
}
