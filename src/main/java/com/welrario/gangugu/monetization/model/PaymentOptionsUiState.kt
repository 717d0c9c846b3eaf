/*
 * Holds screen state for loading and showing payment options; the defaults describe an empty,
 * not-loading state with no error.
 */
package com.welrario.gangugu.monetization.model

data class PaymentOptionsUiState(
    val isLoading: Boolean = false,
    val resolvedCountryCode: String? = null,
    val countrySource: String? = null,
    val options: List<PaymentOption> = emptyList(),
    val unavailableReason: String? = null,
    val error: String? = null,
) {
    /**
     * Uses the same fallback as the snapshot: the first primary option, else the first option,
     * else null.
     */
    val primaryOption: PaymentOption?
        get() = options.firstOrNull { it.isPrimary } ?: options.firstOrNull()
}
