package com.welrario.gangugu.ui.screens

// Maps a list index to the key of the offer at that index.
class TopUpItemsDefault6(
    private val key: (TopUpOffer) -> Any,
    private val items: List<TopUpOffer>
) : (Int) -> Any {
    /**
     * Index must lie within items; keys must be unique per offer.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
