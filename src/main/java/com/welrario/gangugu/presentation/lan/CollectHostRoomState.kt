/*
 * Mirrors host room state into the view model, doing nothing without a host flow.
 */
package com.welrario.gangugu.presentation.lan

internal suspend fun LanLobbyViewModel.collectHostRoomState() {
    val flow = hostManager.stateFlow() ?: return
    flow.collect(HostRoomStateSink(this))
}
