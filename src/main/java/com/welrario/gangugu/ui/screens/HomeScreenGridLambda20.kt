/*
 * Defines a grid-content object that, when run against a LazyGridScope, hands its stored screen
 * values to buildHomeScreenGrid20.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState

/**
 * Holds the same captured values as HomeScreenGridContent, and is usable wherever a LazyGridScope
 * builder function is expected.
 */
class HomeScreenGridLambda20(
    private val colorScheme: ColorScheme,
    private val isGuest: Boolean,
    private val onNavigateToSetup: () -> Unit,
    private val onNavigateToCreatingRoom: () -> Unit,
    private val onNavigateToMyGroups: () -> Unit,
    private val onNavigateToStats: () -> Unit,
    private val onNavigateToStore: () -> Unit,
    private val showMultiplayerGuestWarning: MutableState<Boolean>,
    private val showFavoritesGuestWarning: MutableState<Boolean>,
    private val showPerformanceGuestWarning: MutableState<Boolean>,
    private val showStoreGuestWarning: MutableState<Boolean>
) : Function1<LazyGridScope, Unit> {
    /**
     * Runs once per invocation with the grid scope the caller supplies; the scope is appended
     * after the eleven stored values, and the call's Unit result is returned as-is.
     */
    override fun invoke(gridScope: LazyGridScope) {
        // It differs from HomeScreenGridContent only in the function it calls, so choosing between
        // the two decides which grid builder runs.
        return buildHomeScreenGrid20(colorScheme, isGuest, onNavigateToSetup, onNavigateToCreatingRoom, onNavigateToMyGroups, onNavigateToStats, onNavigateToStore, showMultiplayerGuestWarning, showFavoritesGuestWarning, showPerformanceGuestWarning, showStoreGuestWarning, gridScope)
    }
}
