/*
 * Carries one resolved list of payment options for a distribution, with the country it was
 * resolved for, where that country came from, and any reason none apply.
 */
package com.welrario.gangugu.monetization.model

data class PaymentOptionsSnapshot(
    val distribution: String,
    val resolvedCountryCode: String?,
    val countrySource: String?,
    val options: List<PaymentOption>,
    val unavailableReason: String?,
) {
    /**
     * Picks the first option flagged primary, otherwise the first option, and is null only when
     * the list is empty.
     */
    val primaryOption: PaymentOption?
        get() = options.firstOrNull { it.isPrimary } ?: options.firstOrNull()
}
