/*
 * Describes a coin top-up offer with its labels and one of three kinds.
 */
package com.welrario.gangugu.ui.screens

/**
 * The price label is optional and defaults to null.
 */
data class TopUpOffer(
    val coins: Long,
    val buttonLabel: String,
    val priceLabel: String? = null,
    val kind: Kind
) {
    enum class Kind { SIGN_UP, IAP, AD }
}
