/*
 * Shows a modal purchase confirmation over the current screen for either a coin amount or a VIP
 * plan, driven by three state flows from MonetizationViewModel. On entry it clears old payment
 * state and reloads the allowed payment providers. When more than one provider is offered, the
 * user picks one. The main button then starts a coin or premium purchase, or checks providers
 * again when none can be used. While a payment is in progress, a spinner replaces the buttons, and
 * reaching SUCCESS clears the state and calls onPaymentComplete.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.monetization.model.PaymentMethod
import com.welrario.gangugu.monetization.model.PaymentOption
import com.welrario.gangugu.monetization.model.PaymentPhase
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.theme.GanguTheme
import java.util.Locale

/**
 * Payment screen displayed as an overlay.
 * Handles coin purchases, VIP purchases, and payment processing.
 */
@Composable
fun PaymentScreen(
    amount: String,
    price: String,
    onPaymentComplete: () -> Unit,
    onCancel: () -> Unit
) {
    // hiltViewModel() returns the ViewModel held by the current ViewModelStoreOwner, so the state
    // collected below is shared with other screens that use that owner.
    val viewModel: MonetizationViewModel = hiltViewModel()
    val paymentState by viewModel.paymentState.collectAsState()
    val paymentOptionsState by viewModel.paymentOptionsState.collectAsState()
    val selectedPaymentMethod by viewModel.selectedPaymentMethod.collectAsState()
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    // Determine if this is a coin purchase or VIP purchase
    val coinsAmount = amount.toIntOrNull()
    // Any amount that does not parse as an Int is treated as a VIP purchase: "500" gives 500
    // coins, while "Gold VIP" gives null and so isVip is true.
    val isVip = coinsAmount == null
    // For example, "Gold VIP" maps to "gold_vip", while a label that is not recognised is passed
    // on unchanged as the plan id.
    val vipPlanId = if (isVip) premiumPlanIdForLabel(amount) else null

    // Keyed on Unit, so this runs once each time the screen enters composition. Clearing first
    // stops a leftover SUCCESS from an earlier purchase from firing the completion effect at once,
    // and stops an old error from showing.
    LaunchedEffect(Unit) {
        viewModel.clearPaymentState()
        viewModel.refreshPaymentOptions()
    }

    // Handle payment success
    LaunchedEffect(paymentState.phase) {
        if (paymentState.phase == PaymentPhase.SUCCESS) {
            viewModel.clearPaymentState()
            onPaymentComplete()
        }
    }

    // Falls back to primaryOption when the chosen method is not in the current list, for example
    // with no choice yet or after a refresh dropped it. The result is still null when no provider
    // is available.
    val selectedOption = paymentOptionsState.options.firstOrNull {
        it.paymentMethod == selectedPaymentMethod
    } ?: paymentOptionsState.primaryOption
    // Order of preference: the label reported by the payment flow, then the chosen option's label,
    // then generic text.
    val providerLabel = paymentState.providerLabel.ifBlank {
        selectedOption?.label ?: "Secure backend verification"
    }
    // These phases count as in flight. While in one, the option cards are disabled and the action
    // buttons are replaced by the spinner.
    val isProcessing = paymentState.phase in setOf(
        PaymentPhase.CREATING_ORDER,
        PaymentPhase.AWAITING_PROVIDER,
        PaymentPhase.VERIFYING
    )
    val canPurchase = selectedOption != null
    // "Check Again" is offered only once loading has finished and there is a known error or
    // unavailable reason to act on.
    val canRetryPaymentOptions = !canPurchase &&
        !paymentOptionsState.isLoading &&
        (paymentOptionsState.error != null || paymentOptionsState.unavailableReason != null)
    // Branch order matters. The loading text shows only when no payment is running, any usable
    // option hides option errors, and otherwise an error wins over unavailableReason.
    val availabilityMessage = when {
        paymentOptionsState.isLoading && !isProcessing -> "Checking allowed payment providers..."
        canPurchase -> null
        paymentOptionsState.error != null -> paymentOptionsState.error
        else -> paymentOptionsState.unavailableReason
    }

    // Backdrop
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background.copy(alpha = 0.9f))
            .clickable(enabled = false) { },
        contentAlignment = Alignment.Center
    ) {
        // The card takes 85% of the width, and the backdrop around it has clicks disabled.
        GanguCard(
            modifier = Modifier.fillMaxWidth(0.85f)
        ) {
            Column(
                modifier = Modifier.padding(spacing.medium),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(spacing.large)
            ) {
                Text(
                    text = "Confirm Purchase",
                    style = MaterialTheme.typography.titleLarge,
                    color = colorScheme.onBackground
                )

                Text(
                    text = providerLabel,
                    style = MaterialTheme.typography.labelMedium,
                    color = colorScheme.onSurface.copy(alpha = 0.75f)
                )

                // With a single option, no chooser is drawn and that option is used through the
                // primaryOption fallback.
                if (paymentOptionsState.options.size > 1) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.spacedBy(spacing.small)
                    ) {
                        Text(
                            text = "Choose payment route",
                            style = MaterialTheme.typography.titleSmall,
                            color = colorScheme.onBackground
                        )
                        // Tapping a card only updates the selection in the ViewModel, and
                        // selectedOption recomputes from the collected state.
                        paymentOptionsState.options.forEach { option ->
                            PaymentOptionCard(
                                option = option,
                                selected = option.paymentMethod == selectedOption?.paymentMethod,
                                enabled = !isProcessing,
                                onClick = { viewModel.selectPaymentMethod(option.paymentMethod) }
                            )
                        }
                    }
                }

                // Purchase details
                Text(
                    text = amount.toLongOrNull()?.let { coinAmount ->
                        String.format("+%,d babi for $price", coinAmount)
                    } ?: "$amount for $price",
                    style = MaterialTheme.typography.headlineSmall,
                    color = colorScheme.primary
                )

                // Progress or status text from the payment flow. While processing, the same
                // message is also used as the spinner caption.
                paymentState.message?.let { message ->
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodyMedium,
                        color = colorScheme.onSurface.copy(alpha = 0.8f)
                    )
                }

                availabilityMessage?.let { message ->
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (canPurchase) {
                            // Reached only for the loading message, because availabilityMessage is
                            // null whenever canPurchase is true and loading has finished.
                            colorScheme.onSurface.copy(alpha = 0.8f)
                        } else {
                            colorScheme.error
                        }
                    )
                }

                // Errors from the purchase itself, separate from errors in loading the payment
                // options shown above.
                paymentState.error?.let { error ->
                    Text(
                        text = error,
                        style = MaterialTheme.typography.bodyMedium,
                        color = colorScheme.error
                    )
                }

                // Loading state
                if (isProcessing) {
                    // While processing, there is no Cancel button, so the overlay cannot be
                    // dismissed until the phase leaves the in-flight set.
                    CircularProgressIndicator(color = colorScheme.secondary)
                    Text(
                        text = paymentState.message ?: "Processing...",
                        style = MaterialTheme.typography.bodyMedium,
                        color = colorScheme.onSurface.copy(alpha = 0.8f)
                    )

                } else {
                    // Action buttons
                    GanguButton(
                        text = if (canPurchase) {
                            "Continue to $providerLabel"
                        } else {
                            "Check Again"
                        },
                        onClick = {
                            if (coinsAmount != null && canPurchase) {
                                // A coin purchase needs both a parsed amount and a usable
                                // provider. A numeric amount without a provider falls through to
                                // the refresh branch.
                                viewModel.purchaseCoins(coinsAmount)
                            } else if (selectedOption != null && vipPlanId != null) {
                                // A VIP purchase needs a provider and a plan id. vipPlanId is
                                // non-null only when the amount was not numeric.
                                viewModel.purchasePremium(vipPlanId)
                            } else {
                                // Reached when no provider can be used, which matches the "Check
                                // Again" label shown in that case.
                                viewModel.refreshPaymentOptions()
                            }
                        },
                        fullWidth = true,
                        enabled = (canPurchase || canRetryPaymentOptions) && !paymentOptionsState.isLoading
                    )

                    // Retry appears only after a FAILURE and sits alongside the main button, which
                    // can still start a fresh purchase.
                    if (paymentState.phase == PaymentPhase.FAILURE) {
                        GanguButton(
                            text = "Retry",
                            onClick = { viewModel.retryPurchase() },
                            variant = ButtonVariant.SECONDARY,
                            fullWidth = true
                        )
                    }

                    // Cancel does not clear the payment state itself; the entry effect clears it
                    // the next time this screen opens.
                    GanguButton(
                        text = "Cancel",
                        onClick = onCancel,
                        variant = ButtonVariant.GHOST,
                        fullWidth = true
                    )
                }
            }
        }
    }
}

/**
 * Draws one provider choice. When selected, the card gets a 12% primary tint and a "Selected" tag.
 * When disabled, it is given no click handler.
 */
@Composable
private fun PaymentOptionCard(
    option: PaymentOption,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // Read once so that the container colour and both text colours come from the same theme
    // scheme.
    val colorScheme = MaterialTheme.colorScheme
    GanguCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = if (enabled) onClick else null,
        containerColor = if (selected) {
            colorScheme.primary.copy(alpha = 0.12f)
        } else {
            colorScheme.surface
        }
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(GanguTheme.spacing.extraSmall),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = option.label,
                    style = MaterialTheme.typography.titleMedium,
                    color = colorScheme.onBackground
                )
                if (selected) {
                    Spacer(modifier = Modifier.width(GanguTheme.spacing.small))
                    Text(
                        text = "Selected",
                        style = MaterialTheme.typography.labelSmall,
                        color = colorScheme.primary
                    )
                }
            }
            Text(
                text = optionDescription(option),
                style = MaterialTheme.typography.bodySmall,
                color = colorScheme.onSurface.copy(alpha = 0.75f)
            )
        }
    }
}

/**
 * The when has no else branch, so every PaymentMethod value must be listed here. Adding a new
 * payment method will not compile until it gets a description. Huawei, Samsung and Aptoide reuse
 * the option's own label.
 */
private fun optionDescription(option: PaymentOption): String = when (option.paymentMethod) {
    PaymentMethod.DIRECT_NOWPAYMENTS ->
        "Crypto checkout for BTC, ETH, USDC, USDT, and other supported coins."
    PaymentMethod.AMAZON_IAP ->
        "Amazon Appstore in-app purchase. Pay with the card or Amazon Pay account on file with your Amazon account."
    PaymentMethod.HUAWEI_IAP,
    PaymentMethod.SAMSUNG_IAP,
    PaymentMethod.APTOIDE_WALLET -> option.label
}

/**
 * Matching ignores surrounding spaces and case, so " Premium " becomes "gold_vip". Locale.ROOT
 * keeps the lowercasing independent of device language, for example Turkish dotted and dotless i.
 * Labels that do not match are returned as given, untrimmed.
 */
private fun premiumPlanIdForLabel(label: String): String =
    when (label.trim().lowercase(Locale.ROOT)) {
        "premium", "gold vip", "gold_vip" -> "gold_vip"
        else -> label
    }
