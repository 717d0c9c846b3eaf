/*
 * Represents LAN lobby UI state: idle, creating a room, or an error with a message.
 */
package com.welrario.gangugu.presentation.lan

sealed class LanLobbyUiState {
    object Idle : LanLobbyUiState()
    object CreatingRoom : LanLobbyUiState()
    data class Error(val message: String) : LanLobbyUiState()
}
