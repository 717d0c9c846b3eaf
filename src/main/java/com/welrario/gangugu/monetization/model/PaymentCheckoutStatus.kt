/*
 * Immutable snapshot of one order's checkout, pairing its payment method and parsed phase with
 * optional provider, link, timing and receipt details.
 */
package com.welrario.gangugu.monetization.model

data class PaymentCheckoutStatus(
    val orderId: String,
    val paymentMethod: PaymentMethod,
    val providerLabel: String?,
    val providerMode: String?,
    val state: PaymentCheckoutPhase,
    val checkoutUrl: String?,
    val checkoutExpiresAt: String?,
    val checkoutPollAfterMs: Long?,
    val transactionId: String?,
    val receipt: String?,
    val message: String?
)
