/*
 * Commits one match result to the local economy store as three per-key streaks: first-place wins,
 * last-place losses and general losses, each of which is either set or reset.
 */
package com.welrario.gangugu.presentation.online

import com.welrario.gangugu.core.model.EconomyLocalStore

internal class LocalEconomyCommitter(
    private val playerCount: Int,
    private val isEliminated: Boolean,
    private val isNoWinner: Boolean,
    private val clampedRank: Int,
    private val viewModel: OnlineLobbyViewModel,
    private val key: String,
    private val firstStreak: Int,
    private val isLastRank: Boolean,
    private val prevLossStreak: Int,
    private val isLossResult: Boolean,
    private val lossStreak: Int
) {
    suspend fun run() {
        val store: EconomyLocalStore = viewModel.economyLocalStore
        if (playerCount > 0) {
            // This is skipped when playerCount is zero, and rank 1 sets the streak only when the
            // player is not eliminated and there is a winner.
            if (isEliminated || isNoWinner || clampedRank > 1) store.resetMultiplayerFirstWinStreak(key) else if (clampedRank == 1) store.setMultiplayerFirstWinStreak(key, firstStreak)
        }
        // The last-place streak adds one to its previous value, so 2 becomes 3, and any other
        // outcome resets it.
        if (isNoWinner || !isLastRank || isEliminated) store.resetMultiplayerLastLossStreak(key) else store.setMultiplayerLastLossStreak(key, prevLossStreak + 1)
        if (isLossResult) store.setMultiplayerLossStreak(key, lossStreak) else store.resetMultiplayerLossStreak(key)
    }
}
