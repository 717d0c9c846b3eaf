/*
 * Exposes payment, ad and payment-option state to the UI and forwards user actions to
 * PaymentManager and AdManager. Payment and ad state are the managers' own flows passed through
 * unchanged, while payment options and the selected method are held here. refreshPaymentOptions
 * resolves country hints, fetches options from the repository in viewModelScope, then reconciles
 * the selected method and pushes it into PaymentManager. Every place that changes the selection
 * here updates the local flow and PaymentManager together.
 */
package com.welrario.gangugu.presentation.monetization

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.monetization.PaymentManager
import com.welrario.gangugu.monetization.ads.AdManager
import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.data.PaymentCountryHintsProvider
import com.welrario.gangugu.monetization.model.AdUiState
import com.welrario.gangugu.monetization.model.PaymentMethod
import com.welrario.gangugu.monetization.model.PaymentOptionsUiState
import com.welrario.gangugu.monetization.model.PaymentUiState
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MonetizationViewModel @Inject constructor(
    private val paymentManager: PaymentManager,
    private val adManager: AdManager,
    private val monetizationRepository: MonetizationRepository,
    private val paymentCountryHintsProvider: PaymentCountryHintsProvider
) : ViewModel() {
    /**
     * Passed through from the managers, so the UI sees exactly what they emit; this class never
     * writes them.
     */
    val paymentState: StateFlow<PaymentUiState> = paymentManager.state
    val adState: StateFlow<AdUiState> = adManager.state
    private val _paymentOptionsState = MutableStateFlow(PaymentOptionsUiState())
    val paymentOptionsState: StateFlow<PaymentOptionsUiState> = _paymentOptionsState.asStateFlow()
    /**
     * Null means no method is chosen; it mirrors the value last sent to
     * paymentManager.selectPaymentMethod.
     */
    private val _selectedPaymentMethod = MutableStateFlow<PaymentMethod?>(null)
    val selectedPaymentMethod: StateFlow<PaymentMethod?> = _selectedPaymentMethod.asStateFlow()

    fun purchaseCoins(amount: Int) {
        paymentManager.purchaseCoins(amount)
    }

    fun purchasePremium(plan: String) {
        paymentManager.purchasePremium(plan)
    }

    fun retryPurchase() {
        paymentManager.retryLastPurchase()
    }

    fun clearPaymentState() {
        paymentManager.clearState()
    }

    fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        _selectedPaymentMethod.value = paymentMethod
        paymentManager.selectPaymentMethod(paymentMethod)
    }

    fun refreshPaymentOptions() {
        viewModelScope.launch {
            // Copies the previous state so existing options stay visible while loading; only the
            // loading flag and error are reset.
            _paymentOptionsState.value = _paymentOptionsState.value.copy(
                isLoading = true,
                error = null
            )
            monetizationRepository.fetchPaymentOptions(
                countryHints = paymentCountryHintsProvider.resolve()
            ).onSuccess { snapshot ->
                // Keep the current choice if it is still offered, otherwise fall back to the primary option.
                val selected = snapshot.options.firstOrNull { it.paymentMethod == _selectedPaymentMethod.value }?.paymentMethod
                    ?: snapshot.primaryOption?.paymentMethod
                // Example: if the chosen method is no longer in snapshot.options, selected becomes
                // the primary option's method, or null when there is no primary option, and the
                // manager is told the same.
                _selectedPaymentMethod.value = selected
                paymentManager.selectPaymentMethod(selected)
                // Built fresh rather than copied, so fields not listed here take the type's
                // defaults instead of earlier values.
                _paymentOptionsState.value = PaymentOptionsUiState(
                    isLoading = false,
                    resolvedCountryCode = snapshot.resolvedCountryCode,
                    countrySource = snapshot.countrySource,
                    options = snapshot.options,
                    unavailableReason = snapshot.unavailableReason
                )
            }.onFailure {
                // Failure leaves the selection untouched, but options fall back to the type's
                // defaults alongside the fixed reason and the exception's message.
                _paymentOptionsState.value = PaymentOptionsUiState(
                    isLoading = false,
                    unavailableReason = "We could not load payment options right now.",
                    error = it.message ?: "Unable to load payment options."
                )
            }
        }
    }

    /**
     * Resets options and selection together, in both this class and the manager, so neither keeps
     * an old method.
     */
    fun clearPaymentOptions() {
        _paymentOptionsState.value = PaymentOptionsUiState()
        _selectedPaymentMethod.value = null
        paymentManager.selectPaymentMethod(null)
    }

    fun loadRewarded() {
        adManager.loadRewarded()
    }

    fun showRewarded(onReward: () -> Unit) {
        adManager.showRewarded(onReward = onReward)
    }

    fun loadInterstitial() {
        adManager.loadInterstitial()
    }

    /**
     * Both flags are forwarded as given; whether an interstitial actually appears is decided by
     * AdManager.
     */
    fun maybeShowPostGameInterstitial(isPremiumUser: Boolean, lostBadly: Boolean) {
        adManager.maybeShowPostGameInterstitial(isPremiumUser, lostBadly)
    }

    fun clearAdError() {
        adManager.clearError()
    }
}
