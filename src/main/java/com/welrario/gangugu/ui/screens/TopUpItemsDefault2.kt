package com.welrario.gangugu.ui.screens

// Maps a list index to the key of the ad slot at that index.
class TopUpItemsDefault2(
    private val key: (AdSlotInfo) -> Any,
    private val items: List<AdSlotInfo>
) : (Int) -> Any {
    /**
     * Index must lie within items; keys must be unique per slot.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
