/*
 * Simulates a payment gateway. `launch` pauses, invents a transaction id and returns a PAID JSON
 * receipt along with the order's payment method. `runCatching` turns any thrown error into a
 * failed Result. Subclasses supply only the prefix, which also fills the receipt's provider field.
 */
package com.welrario.gangugu.monetization.gateway

import com.welrario.gangugu.monetization.model.GatewayPaymentResult
import com.welrario.gangugu.monetization.model.PaymentOrder
import java.util.UUID
import kotlinx.coroutines.delay
import org.json.JSONObject

abstract class MockGatewayClient(private val transactionPrefix: String) : PaymentGatewayClient {
    override suspend fun launch(order: PaymentOrder): Result<GatewayPaymentResult> = runCatching {
        delay(850L)
        // The id is the prefix, an underscore, then a random UUID; with prefix "samsung" it reads
        // samsung_ followed by 36 UUID characters.
        val txId = "${transactionPrefix}_${UUID.randomUUID()}"
        val receipt = JSONObject()
            .put("transactionId", txId)
            .put("orderId", order.orderId)
            .put("checkoutToken", order.checkoutToken)
            .put("status", "PAID")
            .put("provider", transactionPrefix)
            .toString()
        GatewayPaymentResult(
            transactionId = txId,
            receipt = receipt,
            paymentMethod = order.paymentMethod,
        )
    }
}
