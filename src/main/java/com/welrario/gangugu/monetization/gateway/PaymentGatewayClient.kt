/*
 * Defines the single suspending entry point that starts payment for an order and reports the
 * outcome as a Result.
 */
package com.welrario.gangugu.monetization.gateway

import com.welrario.gangugu.monetization.model.GatewayPaymentResult
import com.welrario.gangugu.monetization.model.PaymentOrder

interface PaymentGatewayClient {
    suspend fun launch(order: PaymentOrder): Result<GatewayPaymentResult>
}
