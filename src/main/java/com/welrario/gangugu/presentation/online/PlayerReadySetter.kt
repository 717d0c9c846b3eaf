package com.welrario.gangugu.presentation.online

import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.online.OnlinePlayer

internal class PlayerReadySetter(
    private val self: OnlinePlayer,
    private val viewModel: OnlineLobbyViewModel,
    private val newReady: Boolean
) {
    suspend fun run() {
        val required = MultiplayerMatchRules.requiredCoinsForBet(self.bet)
        // Below the coins the current bet requires, a change to ready is never sent; becoming
        // not ready always goes through.
        if (newReady && viewModel.currentBalance().toLong() < required) {
            viewModel._roomOperationError.value =
                "You need at least $required coins for your selected bet tier."
            return
        }
        // A stale error is cleared only once the check passes.
        viewModel.clearRoomOperationError()
        viewModel.socketClientManager.setReady(newReady)
    }
}
