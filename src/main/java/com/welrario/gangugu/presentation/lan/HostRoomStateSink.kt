/*
 * Copies each non-null host room state into the same view model room state that the client sink
 * writes.
 */
package com.welrario.gangugu.presentation.lan

import com.welrario.gangugu.multiplayer.lan.LanRoomState
import kotlinx.coroutines.flow.FlowCollector

internal class HostRoomStateSink(
    private val viewModel: LanLobbyViewModel
) : FlowCollector<LanRoomState> {
    override suspend fun emit(value: LanRoomState) {
        viewModel._roomState.value = value
    }
}
