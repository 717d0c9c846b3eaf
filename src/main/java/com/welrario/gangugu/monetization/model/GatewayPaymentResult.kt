/*
 * Carries a gateway's transaction id, its receipt string and the payment method used.
 */
package com.welrario.gangugu.monetization.model

data class GatewayPaymentResult(
    val transactionId: String,
    val receipt: String,
    val paymentMethod: PaymentMethod,
)
