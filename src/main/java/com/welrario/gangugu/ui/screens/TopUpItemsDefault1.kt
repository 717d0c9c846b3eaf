package com.welrario.gangugu.ui.screens

// Default content type for ad slot items: none.
object TopUpItemsDefault1 : (AdSlotInfo) -> Nothing? {
    /**
     * Returning null puts every ad slot under one shared content type.
     */
    override fun invoke(item: AdSlotInfo): Nothing? = null
}
