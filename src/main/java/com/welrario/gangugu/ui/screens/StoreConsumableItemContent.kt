/*
 * Renders one consumable cell of the store grid. The cell's index picks a type, title and price
 * from items, and the owned count is read from the shared storeData state. The result goes to a
 * full-width GanguCard, whose content also gets the disabled flag, the view model and the color
 * scheme.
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

internal class StoreConsumableItemContent(
    private val items: List<Triple<String, String, Int>>,
    private val storeData: State<StoreData?>,
    private val isPremium: State<Boolean>,
    private val storeViewModel: StoreViewModel,
    private val colorScheme: ColorScheme,
) {
    /**
     * Renders the cell at index, which must be within items, or items[index] throws.
     */
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        val (type, title, price) = items[index]
        // Only the types ai, et and spy map to a count. Any other type, or null store data, shows
        // 0.
        val quantity = when (type) {
            "ai" -> storeData.value?.consumableAi ?: 0
            "et" -> storeData.value?.consumableEt ?: 0
            "spy" -> storeData.value?.consumableSpy ?: 0
            else -> 0
        }
        // When premium is active, only the ai consumable is disabled; et and spy stay enabled
        // either way.
        val isDisabled = isPremium.value && type == "ai"
        GanguCard(modifier = Modifier.fillMaxWidth(), content = StoreCardContent(isDisabled, storeViewModel, type, colorScheme, title, quantity, price))
    }
}
