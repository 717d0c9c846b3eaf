/*
 * Renders the sign-up offer as one lazy-list item: a medium spacer, then an OfferCard. The card's
 * price label, enabled flag, sub-label and click action come from offerPriceLabel, isOfferEnabled,
 * offerSubLabel and handleOfferClick. Each helper receives a different subset of the constructor
 * values. invoke passes the State objects through without reading their values, so any reading,
 * and the recomposition it subscribes to, happens inside those helpers. Only the coins label is
 * built here.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.monetization.model.AdUiState
import com.welrario.gangugu.monetization.model.PaymentOption
import com.welrario.gangugu.monetization.model.PaymentOptionsUiState
import com.welrario.gangugu.data.repository.SignupRewardState
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel

/** Sign-up offer card item. */
class TopUpOfferItem(
    private val spacing: GanguSpacing,
    private val signUpOffer: TopUpOffer,
    private val isGuest: Boolean,
    private val onNavigateToLogin: () -> Unit,
    private val topUpViewModel: TopUpViewModel,
    private val monetizationViewModel: MonetizationViewModel,
    private val isSignedIn: Boolean,
    private val availablePaymentOptions: List<PaymentOption>,
    private val onNavigateToPayment: (offerId: String, optionId: String) -> Unit,
    private val paymentOptionsState: State<PaymentOptionsUiState>,
    private val signupRewardState: State<SignupRewardState>,
    private val signupRewardClaiming: State<Boolean>,
    private val adRemaining: State<Int>,
    private val adState: State<AdUiState>,
    private val primaryPaymentOption: PaymentOption,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Spacer(Modifier.height(spacing.medium))
        // The %,d format groups thousands using the default locale. For example, 12000 coins
        // becomes "+12,000 babi" in an English locale, and the separator differs in other locales.
        val coinsLabel = String.format("+%,d babi", signUpOffer.coins)
        val priceLabel = offerPriceLabel(isSignedIn, availablePaymentOptions, paymentOptionsState, signUpOffer)
        // This flag gets the States themselves rather than their current values, together with the
        // guest and sign-in flags.
        val offerEnabled = isOfferEnabled(
            isGuest,
            isSignedIn,
            availablePaymentOptions,
            signupRewardState,
            signupRewardClaiming,
            adRemaining,
            adState,
            paymentOptionsState,
            signUpOffer,
        )
        val subLabel = offerSubLabel(
            isSignedIn,
            availablePaymentOptions,
            primaryPaymentOption,
            isGuest,
            paymentOptionsState,
            signupRewardClaiming,
            signupRewardState,
            signUpOffer,
        )
        // The remember keys are exactly the eight arguments handleOfferClick receives. The cached
        // lambda is therefore rebuilt whenever any of them stops being equal, and never calls it
        // with outdated captured values. A caller that passes a fresh callback instance on each
        // recomposition will cause a rebuild every time.
        val onOfferClick = remember(
            isGuest,
            onNavigateToLogin,
            topUpViewModel,
            monetizationViewModel,
            isSignedIn,
            availablePaymentOptions,
            onNavigateToPayment,
            signUpOffer,
        ) {
            {
                handleOfferClick(
                    isGuest,
                    onNavigateToLogin,
                    topUpViewModel,
                    monetizationViewModel,
                    isSignedIn,
                    availablePaymentOptions,
                    onNavigateToPayment,
                    signUpOffer,
                )
            }
        }
        // OfferCard receives the remembered lambda, so the onClick reference stays the same across
        // recompositions while the keys are unchanged.
        OfferCard(
            coinsLabel = coinsLabel,
            priceLabel = priceLabel,
            enabled = offerEnabled,
            subLabel = subLabel,
            onClick = onOfferClick,
        )
    }
}
