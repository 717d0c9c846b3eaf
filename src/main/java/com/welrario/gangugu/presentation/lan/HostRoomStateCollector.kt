/*
 * Reacts to host room state changes by tracking the last phase seen. A change from FINISHED back
 * to LOBBY clears leftover match state before performance data goes to new players and the change
 * is handled.
 */
package com.welrario.gangugu.presentation.lan

import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import kotlinx.coroutines.flow.FlowCollector

internal class HostRoomStateCollector(
    private val viewModel: LanLobbyViewModel
) : FlowCollector<LanRoomState?> {
    override suspend fun emit(value: LanRoomState?) {
        // A null state resets the tracked phase, so the next state is not compared with a stale
        // phase.
        if (viewModel.isHost && value == null) {
            viewModel.lastObservedHostPhase = null
            return
        }
        // When the view model is not the host, every emission is ignored.
        if (viewModel.isHost && value != null) {
            // Going back to the lobby after a finished match drops the leftover match state
            if (viewModel.lastObservedHostPhase == LanGamePhase.FINISHED && value.phase == LanGamePhase.LOBBY) {
                viewModel.clearHostFinishedMatchTransientState()
            }
            // This is recorded after the comparison above, so the check always sees the previous
            // phase.
            viewModel.lastObservedHostPhase = value.phase
            viewModel.maybeSendPerformanceToNewPlayers(value)
            viewModel.handleHostRoomStateChanged(value)
        }
    }
}
