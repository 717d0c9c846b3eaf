/*
 * One selectable payment choice with its label, type, region list and primary flag.
 */
package com.welrario.gangugu.monetization.model

data class PaymentOption(
    val paymentMethod: PaymentMethod,
    val label: String,
    val type: String,
    val regionLockedTo: List<String>,
    val isPrimary: Boolean
)
