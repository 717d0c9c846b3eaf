package com.welrario.gangugu.ui.screens

// Default content type for offer items: none.
object TopUpItemsDefault5 : (TopUpOffer) -> Nothing? {
    /**
     * Returning null puts every offer under one shared content type.
     */
    override fun invoke(item: TopUpOffer): Nothing? = null
}
