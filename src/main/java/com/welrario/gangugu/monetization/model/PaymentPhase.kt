/*
 * Names the stages of a payment: idle, order creation, waiting on the provider, verification, then
 * success or failure.
 */
package com.welrario.gangugu.monetization.model

enum class PaymentPhase {
    IDLE,
    CREATING_ORDER,
    AWAITING_PROVIDER,
    VERIFYING,
    SUCCESS,
    FAILURE,
}
