/*
 * Runs a purchase in three steps: create an order through the repository, hand it to the payment
 * gateway, then verify the gateway result through the repository. Each step replaces the whole
 * PaymentUiState in a StateFlow, so observers see one phase at a time, and a FAILURE ends the
 * chain. Purchases run in an IO coroutine scope, and the latest request is kept so it can be
 * retried with the same purchase id. Subclasses supply only the gateway, method and label, and may
 * override a hook for verified purchases.
 */
package com.welrario.gangugu.monetization

import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.gateway.PaymentGatewayClient
import com.welrario.gangugu.monetization.model.GatewayPaymentResult
import com.welrario.gangugu.monetization.model.PaymentMethod
import com.welrario.gangugu.monetization.model.PaymentOrder
import com.welrario.gangugu.monetization.model.PaymentPhase
import com.welrario.gangugu.monetization.model.PaymentProductType
import com.welrario.gangugu.monetization.model.PaymentUiState
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class BasePaymentManager(
    private val monetizationRepository: MonetizationRepository,
    private val gatewayClient: PaymentGatewayClient,
    private val paymentMethod: PaymentMethod,
    private val providerLabel: String,
) : PaymentManager {
    /**
     * Holds what is being bought plus a purchase id fixed when the request is made, so a retry
     * sends the same id again.
     */
    private sealed class PurchaseRequest {
        abstract val purchaseId: String

        data class Coins(
            val amount: Int,
            override val purchaseId: String,
        ) : PurchaseRequest()

        data class Premium(
            val plan: String,
            override val purchaseId: String,
        ) : PurchaseRequest()
    }

    /**
     * SupervisorJob keeps one failed purchase coroutine from cancelling the scope for later
     * purchases.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _state = MutableStateFlow(
        PaymentUiState(providerLabel = providerLabel),
    )
    override val state: StateFlow<PaymentUiState> = _state.asStateFlow()

    private var lastRequest: PurchaseRequest? = null

    override fun purchaseCoins(amount: Int) {
        startPurchase(PurchaseRequest.Coins(amount, newPurchaseId()))
    }

    override fun purchasePremium(plan: String) {
        startPurchase(PurchaseRequest.Premium(plan, newPurchaseId()))
    }

    override fun retryLastPurchase() {
        // Does nothing before any purchase starts; otherwise it replays the stored request, so a
        // retry of coins request abc sends abc to createOrder again.
        lastRequest?.let(::startPurchase)
    }

    /**
     * A purchase coroutine that is still running will overwrite this reset at its next step.
     */
    override fun clearState() {
        _state.value = PaymentUiState(providerLabel = providerLabel)
    }

    /**
     * Called only after backend verification succeeds and SUCCESS is published; the default does
     * nothing.
     */
    protected open fun onPurchaseVerified(order: PaymentOrder, gatewayResult: GatewayPaymentResult) = Unit

    private fun startPurchase(request: PurchaseRequest) {
        lastRequest = request
        // Each step publishes FAILURE and returns null on error, which ends the coroutine before
        // the later steps.
        scope.launch {
            val order = createOrder(request) ?: return@launch
            val result = launchGateway(order) ?: return@launch
            verifyOrder(request, order, result)
        }
    }

    private suspend fun createOrder(request: PurchaseRequest): PaymentOrder? {
        _state.value = PaymentUiState(
            phase = PaymentPhase.CREATING_ORDER,
            providerLabel = providerLabel,
            message = "Creating secure order...",
        )
        // Both request kinds make the same repository call with exactly one of coinsAmount or
        // premiumPlan set, and the purchase id as clientRequestId.
        val orderResult = when (request) {
            is PurchaseRequest.Coins -> monetizationRepository.createOrder(
                paymentMethod = paymentMethod,
                productType = PaymentProductType.COINS,
                coinsAmount = request.amount,
                premiumPlan = null,
                clientRequestId = request.purchaseId,
            )
            is PurchaseRequest.Premium -> monetizationRepository.createOrder(
                paymentMethod = paymentMethod,
                productType = PaymentProductType.PREMIUM,
                coinsAmount = null,
                premiumPlan = request.plan,
                clientRequestId = request.purchaseId,
            )
        }
        // Shows the error message, or a fallback when it has none; null tells startPurchase to
        // stop.
        return orderResult.getOrElse { error ->
            _state.value = PaymentUiState(
                phase = PaymentPhase.FAILURE,
                providerLabel = providerLabel,
                error = error.message ?: "Unable to create payment order.",
            )
            null
        }
    }

    private suspend fun launchGateway(order: PaymentOrder): GatewayPaymentResult? {
        // A non-blank checkout URL means payment finishes in a browser; a null or blank URL gets
        // the plain waiting text.
        val waitingMessage = if (!order.checkoutUrl.isNullOrBlank()) {
            "Opening secure $providerLabel checkout. Complete the payment in your browser."
        } else {
            "Waiting for $providerLabel confirmation..."
        }
        _state.value = PaymentUiState(
            phase = PaymentPhase.AWAITING_PROVIDER,
            providerLabel = providerLabel,
            message = waitingMessage,
            latestOrderId = order.orderId,
        )

        // latestOrderId stays set on failure so the UI can still refer to the order.
        return gatewayClient.launch(order).getOrElse { error ->
            _state.value = PaymentUiState(
                phase = PaymentPhase.FAILURE,
                providerLabel = providerLabel,
                error = error.message ?: "$providerLabel payment failed before verification.",
                latestOrderId = order.orderId,
            )
            null
        }
    }

    private suspend fun verifyOrder(
        request: PurchaseRequest,
        order: PaymentOrder,
        gatewayResult: GatewayPaymentResult,
    ) {
        _state.value = PaymentUiState(
            phase = PaymentPhase.VERIFYING,
            providerLabel = providerLabel,
            message = "Verifying purchase with backend...",
            latestOrderId = order.orderId,
        )
        // The suffix turns purchase id abc into abc:verify, keeping it apart from the create-order
        // id and the same across retries.
        monetizationRepository.verifyOrder(
            order = order,
            gatewayResult = gatewayResult,
            clientRequestId = request.purchaseId + ":verify",
        ).onSuccess { snapshot ->
            _state.value = PaymentUiState(
                phase = PaymentPhase.SUCCESS,
                providerLabel = providerLabel,
                message = "Purchase verified and applied.",
                latestOrderId = order.orderId,
                latestSnapshot = snapshot,
            )
            // Errors from the subclass hook are ignored; the purchase is already verified.
            runCatching {
                onPurchaseVerified(order, gatewayResult)
            }
        }
            .onFailure { error ->
                _state.value = PaymentUiState(
                    phase = PaymentPhase.FAILURE,
                    providerLabel = providerLabel,
                    error = error.message ?: "Purchase verification failed.",
                    latestOrderId = order.orderId,
                )
            }
    }

    /**
     * A new id per purchase call; retries reuse the stored one.
     */
    private fun newPurchaseId(): String = UUID.randomUUID().toString()
}
