/*
 * Holds up to three optional country codes, each from a different source, all defaulting to null.
 */
package com.welrario.gangugu.monetization.model

data class PaymentCountryHints(
    val gpsCountryCode: String? = null,
    val networkCountryCode: String? = null,
    val localeCountryCode: String? = null
)
