/*
 * Mirrors the client manager's room state into the view model while collecting.
 */
package com.welrario.gangugu.presentation.lan

internal suspend fun LanLobbyViewModel.collectClientRoomState() {
    val flow = clientManager.roomState
    flow.collect(ClientRoomStateSink(this))
}
