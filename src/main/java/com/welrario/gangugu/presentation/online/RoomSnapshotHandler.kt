/*
 * Publishes a room snapshot as lobby state, then restores and applies the performance data for its
 * room.
 */
package com.welrario.gangugu.presentation.online

import com.welrario.gangugu.multiplayer.online.OnlineRoomSnapshot

internal class RoomSnapshotHandler(
    private val viewModel: OnlineLobbyViewModel
) {
    suspend fun handle(snapshot: OnlineRoomSnapshot?) {
        viewModel._roomState.value = snapshot?.let { with(viewModel) { it.toLobbyState() } }
        // A null snapshot clears the state and stops here, and so does a null room.
        val definition = snapshot?.room ?: return
        viewModel.restoreRoomPerformance(definition)
        viewModel.applyPerformanceFromRoom(definition)
    }
}
