/*
 * Describes one created payment order: what is bought, its amount, the coins or premium plan it
 * grants, and its checkout details.
 */
package com.welrario.gangugu.monetization.model

import java.util.UUID

data class PaymentOrder(
    val orderId: String,
    val paymentMethod: PaymentMethod,
    val productType: PaymentProductType,
    val amount: Long,
    val coinsGranted: Long,
    val premiumPlan: String?,
    val checkoutToken: String,
    val checkoutUrl: String? = null,
    val checkoutExpiresAt: String? = null,
    val checkoutPollAfterMs: Long? = null,
    val clientRequestId: String = UUID.randomUUID().toString(),
)
