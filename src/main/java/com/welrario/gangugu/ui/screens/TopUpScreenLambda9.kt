/*
 * Wraps a fixed set of captured values as a (LazyListScope) -> Unit, the shape of a lazy list
 * content block. Instances can be passed wherever such a block is expected. invoke adds no logic
 * of its own and forwards every captured value, plus the scope, to topUpScreenItems. Both lists
 * and several States are star-projected, so this class places no constraint on their element
 * types.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.State

import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.monetization.model.PaymentOption
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel

/** Passes its captured arguments and the list scope to [topUpScreenItems]. */
class TopUpScreenLambda9(
    private val firstList: List<*>,
    private val secondList: List<*>,
    private val colorScheme: ColorScheme,
    private val spacing: GanguSpacing,
    private val paymentOptionsState: State<*>,
    private val offer: TopUpOffer,
    private val isGuest: Boolean,
    private val onNavigateToLogin: () -> Unit,
    private val topUpViewModel: TopUpViewModel,
    private val monetizationViewModel: MonetizationViewModel,
    private val isSignedIn: Boolean,
    private val availablePaymentOptions: List<PaymentOption>,
    private val onNavigateToPayment: (offerId: String, optionId: String) -> Unit,
    private val signupRewardState: State<*>,
    private val signupRewardClaiming: State<*>,
    private val adRemaining: State<*>,
    private val adState: State<*>,
    private val primaryPaymentOption: PaymentOption,
) : Function1<LazyListScope, Unit> {
    /**
     * The arguments are positional and follow constructor order, with the scope last. Swapping two
     * neighbouring Boolean or star-projected State parameters would still compile, so any
     * reordering must be matched in topUpScreenItems.
     */
    operator override fun invoke(scope: LazyListScope) {
        topUpScreenItems(
            firstList, secondList,
            colorScheme, spacing, paymentOptionsState, offer, isGuest, onNavigateToLogin,
            topUpViewModel, monetizationViewModel, isSignedIn, availablePaymentOptions,
            onNavigateToPayment, signupRewardState, signupRewardClaiming, adRemaining, adState,
            primaryPaymentOption, scope,
        )
    }
}
