/*
 * Immutable payment state; every field has a default, so PaymentUiState() gives an IDLE phase with
 * nothing else set.
 */
package com.welrario.gangugu.monetization.model

data class PaymentUiState(
    val phase: PaymentPhase = PaymentPhase.IDLE,
    val providerLabel: String = "",
    val message: String? = null,
    val error: String? = null,
    val latestOrderId: String? = null,
    val latestSnapshot: MonetizationSnapshot? = null,
)
