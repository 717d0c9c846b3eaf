package com.welrario.gangugu.ui.screens

// Maps a list index to the content type of the offer at that index.
class TopUpItemsDefault7(
    private val contentType: (TopUpOffer) -> Any?,
    private val items: List<TopUpOffer>
) : (Int) -> Any? {
    /**
     * Index must lie within items; null means no distinct content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
