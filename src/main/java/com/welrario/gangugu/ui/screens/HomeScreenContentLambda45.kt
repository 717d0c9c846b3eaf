/*
 * Wraps a set of captured values as a Compose-style function of Composer and an Int, so it can be
 * stored and invoked later.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composer

class HomeScreenContentLambda45(
    private val index: Int,
    private val colorScheme: ColorScheme,
    private val isGuest: Boolean,
    private val onNavigateToSetup: () -> Unit,
    private val onNavigateToCreatingRoom: () -> Unit,
    private val onNavigateToMyGroups: () -> Unit,
    private val onNavigateToStats: () -> Unit,
    private val onNavigateToStore: () -> Unit,
    private val onShowMultiplayerGuestWarning: () -> Unit,
    private val onShowFavoritesGuestWarning: () -> Unit,
    private val onShowPerformanceGuestWarning: () -> Unit,
    private val onShowStoreGuestWarning: () -> Unit,
    private val changed: Int,
    private val changed2: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * Passes the captured values to buildHomeScreenContent45 without transforming them: both
     * stored changed values come first, then the composer and the flags from this call.
     */
    override fun invoke(composer: Composer?, changedFlags: Int) {
        return buildHomeScreenContent45(index, colorScheme, isGuest, onNavigateToSetup, onNavigateToCreatingRoom, onNavigateToMyGroups, onNavigateToStats, onNavigateToStore, onShowMultiplayerGuestWarning, onShowFavoritesGuestWarning, onShowPerformanceGuestWarning, onShowStoreGuestWarning, changed, changed2, composer, changedFlags)
    }
}
