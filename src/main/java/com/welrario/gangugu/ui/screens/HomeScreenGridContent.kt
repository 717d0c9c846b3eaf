/*
 * Captures the home screen's colours, guest flag, navigation callbacks and four shared warning
 * flags in an object that a lazy grid can run as its content builder.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState

/**
 * The warning flags are held as MutableState objects rather than plain values, so any write
 * through them is seen by every other holder of the same state.
 */
class HomeScreenGridContent(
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
     * Forwards every captured value unchanged, and the scope last, to buildHomeScreenGrid.
     */
    override fun invoke(gridScope: LazyGridScope) {
        return buildHomeScreenGrid(colorScheme, isGuest, onNavigateToSetup, onNavigateToCreatingRoom, onNavigateToMyGroups, onNavigateToStats, onNavigateToStore, showMultiplayerGuestWarning, showFavoritesGuestWarning, showPerformanceGuestWarning, showStoreGuestWarning, gridScope)
    }
}
