/*
 * Renders one home-grid cell as a callable object that passes its stored colours, guest flag and
 * navigation callbacks, with the cell index, to HomeMenuCardByIndex.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class HomeMenuItemContent(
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
  private val showStoreGuestWarning: MutableState<Boolean>,
) {
@Composable
operator fun invoke(
  itemScope: LazyGridItemScope,
  index: Int
) {
  // Each remember has no keys, so its setter lambda is created once per call position and kept
  // across recompositions; the card only receives setters that turn a warning flag on, never off.
  HomeMenuCardByIndex(index, colorScheme, isGuest, onNavigateToSetup, onNavigateToCreatingRoom, onNavigateToMyGroups, onNavigateToStats, onNavigateToStore, remember { { showMultiplayerGuestWarning.value = true } }, remember { { showFavoritesGuestWarning.value = true } }, remember { { showPerformanceGuestWarning.value = true } }, remember { { showStoreGuestWarning.value = true } })
}
}
