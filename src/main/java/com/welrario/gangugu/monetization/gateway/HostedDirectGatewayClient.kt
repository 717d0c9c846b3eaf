/*
 * Runs a checkout hosted in the device browser and waits for the backend to confirm it. launch
 * requires a non-blank checkout URL, opens it on the main thread, then polls the order status
 * until a terminal phase or a five-minute deadline. Every failure becomes a failed Result, except
 * cancellation, which is rethrown so coroutine cancellation still propagates. Subclasses supply
 * the context, API client and the provider label used in error messages.
 */
package com.welrario.gangugu.monetization.gateway

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import com.welrario.gangugu.monetization.data.MonetizationApiClient
import com.welrario.gangugu.monetization.model.GatewayPaymentResult
import com.welrario.gangugu.monetization.model.PaymentCheckoutPhase
import com.welrario.gangugu.monetization.model.PaymentOrder
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

abstract class HostedDirectGatewayClient(
    @ApplicationContext internal val context: Context,
    private val apiClient: MonetizationApiClient,
    private val providerLabel: String,
) : PaymentGatewayClient {
    /**
     * runCatching would also catch CancellationException, so onFailure rethrows it.
     */
    override suspend fun launch(order: PaymentOrder): Result<GatewayPaymentResult> = runCatching {
        val checkoutUrl = order.checkoutUrl?.takeIf { it.isNotBlank() }
            ?: error("Secure checkout URL is missing for this payment.")
        openBrowser(checkoutUrl)
        waitForCheckoutConfirmation(order)
    }.onFailure { if (it is CancellationException) throw it }

    private suspend fun openBrowser(checkoutUrl: String) {
        withContext(Dispatchers.Main) {
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on an application
            // context.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(checkoutUrl)).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK,
            )
            // Failing here gives a readable message when no activity can handle the URL.
            if (intent.resolveActivity(context.packageManager) == null) {
                error("No browser is available to open the $providerLabel checkout.")
            }
            context.startActivity(intent)
        }
    }

    private suspend fun waitForCheckoutConfirmation(order: PaymentOrder): GatewayPaymentResult {
        // A hint of 1,000 ms becomes 1,500, 4,000 stays 4,000, and no hint gives 2,500.
        val pollDelayMs = order.checkoutPollAfterMs?.coerceAtLeast(1_500L) ?: 2_500L
        // elapsedRealtime is monotonic, so wall-clock changes do not move the 300,000 ms deadline.
        val deadlineElapsedMs = SystemClock.elapsedRealtime() + 5 * 60 * 1_000L
        while (SystemClock.elapsedRealtime() < deadlineElapsedMs) {
            // Waiting first means the first status request comes one interval after the browser
            // opens.
            delay(pollDelayMs)
            val status = apiClient.getOrderStatus(order.orderId)
            // Phases not listed below fall to else and keep the loop polling.
            when (status.state) {
                // Success needs both a transaction id and a receipt; if either is missing, error
                // makes the whole launch fail.
                PaymentCheckoutPhase.PAID,
                PaymentCheckoutPhase.VERIFIED,
                -> return GatewayPaymentResult(
                    transactionId = status.transactionId ?: error("Payment completed without a transaction id."),
                    receipt = status.receipt ?: error("Payment completed without a receipt payload."),
                    paymentMethod = order.paymentMethod,
                )

                PaymentCheckoutPhase.FAILED -> error(status.message ?: "$providerLabel reported a failed payment.")
                PaymentCheckoutPhase.CANCELLED -> error(status.message ?: "The $providerLabel checkout was cancelled.")
                PaymentCheckoutPhase.EXPIRED -> error(status.message ?: "The $providerLabel checkout expired. Please try again.")
                else -> Unit
            }
        }
        // The last poll can finish up to one delay plus one request after the deadline.
        error("Timed out waiting for $providerLabel confirmation. Return to the app and try again.")
    }
}
