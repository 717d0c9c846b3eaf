/*
 * Copies each client room state into the view model's room state, so a null emission clears the
 * state shown.
 */
package com.welrario.gangugu.presentation.lan

import com.welrario.gangugu.multiplayer.lan.LanRoomState
import kotlinx.coroutines.flow.FlowCollector

internal class ClientRoomStateSink(
    private val viewModel: LanLobbyViewModel
) : FlowCollector<LanRoomState?> {
    override suspend fun emit(value: LanRoomState?) {
        viewModel._roomState.value = value
    }
}
