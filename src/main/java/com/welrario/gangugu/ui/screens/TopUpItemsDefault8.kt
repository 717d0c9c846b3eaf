/*
 * Builds the lazy-list row for a top-up offer: the offer at the given index becomes an OfferCard
 * whose coin label is formatted here, while its price label, enabled flag and sub-label come from
 * offerPriceLabel, isOfferEnabled and offerSubLabel, and its click goes to handleOfferClick. All
 * of these read the same constructor values, so one instance supplies the sign-in, guest,
 * payment-option, signup-reward and ad context for every row it draws.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.welrario.gangugu.monetization.model.PaymentOption
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel

/**
 * The State<*> fields are handed to the helpers as holders, not as read values;
 * primaryPaymentOption goes only to offerSubLabel, and both view models and navigation callbacks
 * only to handleOfferClick.
 */
class TopUpItemsDefault8(
    private val items: List<TopUpOffer>,
    private val isGuest: Boolean,
    private val onNavigateToLogin: () -> Unit,
    private val topUpViewModel: TopUpViewModel,
    private val monetizationViewModel: MonetizationViewModel,
    private val isSignedIn: Boolean,
    private val availablePaymentOptions: List<PaymentOption>,
    private val onNavigateToPayment: (String, String) -> Unit,
    private val paymentOptionsState: State<*>,
    private val signupRewardState: State<*>,
    private val signupRewardClaiming: State<*>,
    private val adRemaining: State<*>,
    private val adState: State<*>,
    private val primaryPaymentOption: PaymentOption
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An index outside items throws here before any card is built.
        val offer = this@TopUpItemsDefault8.items[index]
        // The coin label uses the default locale's digit grouping, e.g. 12000 coins gives "+12,000
        // babi" where the separator is a comma; the click lambda captures this row's offer.
        OfferCard(
            coinsLabel = String.format("+%,d babi", offer.coins),
            priceLabel = offerPriceLabel(isSignedIn = this@TopUpItemsDefault8.isSignedIn, availablePaymentOptions = this@TopUpItemsDefault8.availablePaymentOptions, paymentOptionsState = this@TopUpItemsDefault8.paymentOptionsState, offer = offer),
            enabled = isOfferEnabled(isGuest = this@TopUpItemsDefault8.isGuest, isSignedIn = this@TopUpItemsDefault8.isSignedIn, availablePaymentOptions = this@TopUpItemsDefault8.availablePaymentOptions, signupRewardState = this@TopUpItemsDefault8.signupRewardState, signupRewardClaiming = this@TopUpItemsDefault8.signupRewardClaiming, adRemaining = this@TopUpItemsDefault8.adRemaining, adState = this@TopUpItemsDefault8.adState, paymentOptionsState = this@TopUpItemsDefault8.paymentOptionsState, offer = offer),
            subLabel = offerSubLabel(isSignedIn = this@TopUpItemsDefault8.isSignedIn, availablePaymentOptions = this@TopUpItemsDefault8.availablePaymentOptions, primaryPaymentOption = this@TopUpItemsDefault8.primaryPaymentOption, isGuest = this@TopUpItemsDefault8.isGuest, paymentOptionsState = this@TopUpItemsDefault8.paymentOptionsState, signupRewardClaiming = this@TopUpItemsDefault8.signupRewardClaiming, signupRewardState = this@TopUpItemsDefault8.signupRewardState, offer = offer),
            onClick = { handleOfferClick(isGuest = this@TopUpItemsDefault8.isGuest, onNavigateToLogin = this@TopUpItemsDefault8.onNavigateToLogin, topUpViewModel = this@TopUpItemsDefault8.topUpViewModel, monetizationViewModel = this@TopUpItemsDefault8.monetizationViewModel, isSignedIn = this@TopUpItemsDefault8.isSignedIn, availablePaymentOptions = this@TopUpItemsDefault8.availablePaymentOptions, onNavigateToPayment = this@TopUpItemsDefault8.onNavigateToPayment, offer = offer) }
        )
    }
}
