/*
 * Draws the ad slot at a lazy-list index as an AdSlotCard with that slot's fields.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TopUpItemsDefault4(private val items: List<AdSlotInfo>) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An index past the list's end throws.
        val ad = this@TopUpItemsDefault4.items[index]
        AdSlotCard(ad.icon, ad.title, ad.description, ad.remaining, ad.maxPerDay, ad.enabled, ad.buttonLabel, ad.onClick)
    }
}
