/*
 * Contract for payment managers: a StateFlow of PaymentUiState plus premium, coin, retry and clear
 * actions.
 */
package com.welrario.gangugu.monetization

import com.welrario.gangugu.monetization.model.PaymentMethod
import com.welrario.gangugu.monetization.model.PaymentUiState
import kotlinx.coroutines.flow.StateFlow

interface PaymentManager {
    val state: StateFlow<PaymentUiState>
    fun purchasePremium(plan: String)
    fun purchaseCoins(amount: Int)
    /**
     * The default does nothing, so implementers may ignore method choice.
     */
    fun selectPaymentMethod(paymentMethod: PaymentMethod?) {}
    fun retryLastPurchase()
    fun clearState()
}
