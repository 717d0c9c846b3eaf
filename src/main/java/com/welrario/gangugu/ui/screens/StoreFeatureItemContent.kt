/*
 * Renders one feature cell of the store grid. The index selects a feature id, title and price. The
 * id decides whether the feature counts as unlocked, using storeData or, for one id, the premium
 * state. The card content also receives the upgrade callback and the view model.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.welrario.gangugu.domain.repository.StoreData
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.ui.components.GanguCard

internal class StoreFeatureItemContent(
    private val items: List<Triple<String, String, Int>>,
    private val storeData: State<StoreData?>,
    private val isPremium: State<Boolean>,
    private val onUpgradeClick: () -> Unit,
    private val storeViewModel: StoreViewModel,
    private val colorScheme: ColorScheme,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        val (featureId, title, price) = items[index]
        // Each known id maps to its unlock flag in store data, which is false while the data is
        // null. anti_spy follows premium instead, and unknown ids are never unlocked.
        val isUnlocked = when (featureId) {
            "multiplayer_online" -> storeData.value?.multiplayerOnline ?: false
            "quick_online" -> storeData.value?.quickOnline ?: false
            "increase_grid" -> storeData.value?.increaseGrid ?: false
            "anti_spy" -> isPremium.value
            "manual_grid" -> storeData.value?.manualGrid ?: false
            "see_bot_grid" -> storeData.value?.seeBotGrid ?: false
            else -> false
        }
        // anti_spy is always disabled, whether or not premium has unlocked it. Every other id
        // stays enabled.
        val isDisabled = featureId == "anti_spy"
        GanguCard(modifier = Modifier.fillMaxWidth(), content = StoreUpgradeCardContent(isDisabled, isUnlocked, onUpgradeClick, storeViewModel, featureId, colorScheme, title, price))
    }
}
