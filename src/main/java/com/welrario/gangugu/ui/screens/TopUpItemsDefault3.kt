package com.welrario.gangugu.ui.screens

// Maps a list index to the content type of the ad slot at that index.
class TopUpItemsDefault3(
    private val contentType: (AdSlotInfo) -> Any?,
    private val items: List<AdSlotInfo>
) : (Int) -> Any? {
    /**
     * Index must lie within items; null means no distinct content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
