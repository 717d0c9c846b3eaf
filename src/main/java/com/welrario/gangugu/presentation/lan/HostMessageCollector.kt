/*
 * Splits each incoming string and message pair and hands both parts, in arrival order, to the view
 * model's host message handler.
 */
package com.welrario.gangugu.presentation.lan

import com.welrario.gangugu.multiplayer.lan.LanMessage
import kotlinx.coroutines.flow.FlowCollector

internal class HostMessageCollector(
    private val viewModel: LanLobbyViewModel
) : FlowCollector<Pair<String, LanMessage>> {
    override suspend fun emit(value: Pair<String, LanMessage>) {
        viewModel.handleHostMessage(value.first, value.second)
    }
}
