/*
 * Changes the room's bet tier after clamping it, and refuses with an error message when the
 * current balance is below the coins that tier requires.
 */
package com.welrario.gangugu.presentation.online

import com.welrario.gangugu.multiplayer.MultiplayerMatchRules

internal class BetTierUpdater(
    private val bet: Int,
    private val viewModel: OnlineLobbyViewModel
) {
    suspend fun run() {
        val clamped = MultiplayerMatchRules.clampBetTier(bet)
        val required = MultiplayerMatchRules.requiredCoinsForBet(clamped)
        // The balance is widened to Long before it is compared with the requirement.
        if (viewModel.currentBalance().toLong() < required) {
            viewModel._roomOperationError.value =
                "You need at least $required coins for this bet tier."
            return
        }
        viewModel.clearRoomOperationError()
        viewModel.socketClientManager.updateBet(clamped)
    }
}
