/*
 * Publishes the received list of open rooms to the view model and replaces the previous list.
 */
package com.welrario.gangugu.presentation.online

import com.welrario.gangugu.multiplayer.online.OnlineRoomState

internal class OpenRoomsHandler(
    private val viewModel: OnlineLobbyViewModel
) {
    suspend fun handle(list: List<OnlineRoomState>) {
        viewModel._openRooms.value = list
    }
}
