/*
 * Builds an account upgrade screen that shows one paid tier. The card lists the tier's perks and
 * has an action button. The button's label, helper text and enabled state depend on whether a user
 * is signed in, the profile's account type and the payment options from the monetization view
 * model. UpgradeScreen collects state from two Hilt view models. It refreshes or clears payment
 * options whenever sign-in changes, then works out each tier's labels and passes them to TierCard.
 * premiumPaymentOptionsSummary turns the offered provider labels into one helper sentence.
 * TierCard only draws the card and sends button taps to its onUpgrade callback.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

@Composable
fun UpgradeScreen(
    onNavigateToPayment: (tier: String, price: String) -> Unit,
    onNavigateToLogin: () -> Unit,
    onBack: () -> Unit,
) {
    val authViewModel: AuthViewModel = hiltViewModel()
    val monetizationViewModel: MonetizationViewModel = hiltViewModel()
    val currentUser by authViewModel.currentUser.collectAsState()
    val currentProfile by authViewModel.currentProfile.collectAsState()
    val paymentOptionsState by monetizationViewModel.paymentOptionsState.collectAsState()

    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    val isSignedIn = currentUser != null
    // This is true only when a profile is loaded and its account type is GOLD. While
    // currentProfile is null, the user counts as not premium, so the button can stay enabled until
    // the profile arrives.
    val isPremiumUser = currentProfile?.accountType == AccountType.GOLD

    // Because the effect is keyed on isSignedIn, it runs on first composition and again only when
    // sign-in flips, not on every recomposition. Signing out clears the options, so providers from
    // the previous session are not shown.
    LaunchedEffect(isSignedIn) {
        if (isSignedIn) {
            monetizationViewModel.refreshPaymentOptions()
        } else {
            monetizationViewModel.clearPaymentOptions()
        }
    }

    // The list is rebuilt on every recomposition and has exactly one entry, so the LazyColumn
    // shows a single card. The price string is passed as it is to onNavigateToPayment.
    val tiers = listOf(
        TierInfo(
            name   = "Premium",
            price  = "$14.99",
            color  = colorScheme.tertiary,
            perks  = listOf(
                "No Ads",
                "Unlimited plays against GanguBot (no entry fee)",
                "6 AI hints per match (vs. 3 for free)",
                "Unlimited AI moves",
                "Anti-Spy in multiplayer",
                "Exclusive themes",
                "Exclusive grids",
                "Your purchase supports the development of Gangu Gu",
                "Premium account status across the app",
            ),
        ),
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Top bar ───────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(spacing.large),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The click sound is played before onBack runs, so it starts before navigation leaves
            // the screen.
            IconButton(onClick = {
                SoundManager.play(SoundEffect.CLICK)
                onBack()
            }) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Back",
                    tint = colorScheme.onBackground,
                )
            }
            Spacer(Modifier.width(spacing.medium))
            Text(
                text  = "Upgrade Account",
                style = MaterialTheme.typography.headlineSmall,
                color = colorScheme.onBackground,
            )
        }

        LazyColumn(
            contentPadding = PaddingValues(spacing.large),
            verticalArrangement = Arrangement.spacedBy(spacing.large),
        ) {
            items(tiers) { tier ->
                val offeredProviderLabels = paymentOptionsState.options.map { it.label }
                val activePaymentLabel = paymentOptionsState.primaryOption?.label
                // The order of the branches decides which label wins. For example, a signed-in
                // GOLD user whose options are still loading sees "Already Premium", not
                // "Checking...". Any signed-out user sees the sign-in label whatever the options
                // state is.
                val upgradeLabel = when {
                    !isSignedIn -> "Sign In to Upgrade"
                    isPremiumUser -> "Already Premium"
                    paymentOptionsState.isLoading -> "Checking..."
                    paymentOptionsState.options.isEmpty() -> "Unavailable"
                    else -> "Upgrade to ${tier.name}"
                }
                // Unlike the label, the hint does not check the premium status, so a premium user
                // still sees the billing summary. An error message appears only while no provider
                // labels are offered. When there is no error either, unavailableReason is used,
                // and if that is null the fixed fallback sentence is used.
                val upgradeHint = when {
                    !isSignedIn -> "Sign in to upgrade securely."
                    paymentOptionsState.isLoading -> "Checking allowed payment providers..."
                    offeredProviderLabels.isNotEmpty() -> premiumPaymentOptionsSummary(
                        primaryPaymentOption = activePaymentLabel,
                        options = offeredProviderLabels,
                    )
                    paymentOptionsState.error != null -> paymentOptionsState.error
                    else -> paymentOptionsState.unavailableReason ?: "Premium upgrades are not available on this build."
                }
                // These are the same conditions as the label. The flag is true exactly when the
                // label reads "Upgrade to <tier name>".
                val canStartUpgrade = isSignedIn &&
                    !isPremiumUser &&
                    !paymentOptionsState.isLoading &&
                    paymentOptionsState.options.isNotEmpty()
                TierCard(
                    tier = tier,
                    actionLabel = upgradeLabel,
                    helperLabel = upgradeHint,
                    upgradeEnabled = canStartUpgrade,
                    onUpgrade = {
                        when {
                            !isSignedIn -> onNavigateToLogin()
                            paymentOptionsState.options.isEmpty() -> monetizationViewModel.refreshPaymentOptions()
                            else -> onNavigateToPayment(tier.name, tier.price)
                        }
                    },
                )
            }
        }
    }
}

/**
 * Repeated labels are removed first. The primary label is used when it is given; otherwise the
 * first distinct label is used. For example, options ["Card", "Card", "Wallet"] with no primary
 * become ["Card", "Wallet"], which gives "Premium is billed via Card."; with primary "Wallet" it
 * gives "Premium is billed via Wallet.". The count only decides whether the empty-options sentence
 * is returned. UpgradeScreen calls this only with a non-empty list, so the 0 branch is not reached
 * from there.
 */
internal fun premiumPaymentOptionsSummary(
    primaryPaymentOption: String?,
    options: List<String>,
): String {
    val distinctOptions = options.distinct()
    return when (distinctOptions.size) {
        0 -> "Premium upgrades are not available on this build."
        1 -> "Premium is billed via ${primaryPaymentOption ?: distinctOptions.first()}."
        else -> "Premium is billed via ${primaryPaymentOption ?: distinctOptions.first()}."
    }
}

/**
 * Every color in the card comes from tier.color at different strengths: 10% alpha for the card
 * background, 30% for the divider, 20% for the button background, and full strength for the star,
 * the name and the check marks.
 */
@Composable
fun TierCard(
    tier: TierInfo,
    actionLabel: String,
    helperLabel: String?,
    upgradeEnabled: Boolean,
    onUpgrade: () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    GanguCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = tier.color.copy(alpha = 0.10f),
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Tier header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Rounded.Star,
                        contentDescription = null,
                        tint = tier.color,
                    )
                    Spacer(Modifier.width(spacing.small))
                    Text(
                        text  = tier.name,
                        color = tier.color,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
                // SpaceBetween places the price at the right edge, opposite the star and name
                // group.
                Text(
                    text  = tier.price,
                    color = colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium,
                )
            }

            Spacer(Modifier.height(spacing.medium))
            HorizontalDivider(color = tier.color.copy(alpha = 0.3f))
            Spacer(Modifier.height(spacing.medium))

            // Perks
            tier.perks.forEach { perk ->
                Row(
                    modifier = Modifier.padding(vertical = spacing.extraSmall),
                    verticalAlignment   = Alignment.Top,
                ) {
                    // The row uses Alignment.Top, so the fixed 20dp check icon lines up with the
                    // first line of a perk whose text wraps onto several lines.
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = null,
                        modifier    = Modifier.size(20.dp),
                        tint        = tier.color,
                    )
                    Spacer(Modifier.width(spacing.small))
                    Text(
                        text  = perk,
                        color = colorScheme.onSurface.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            Spacer(Modifier.height(spacing.large))

            // A null helperLabel removes both the text and the spacer after it, so the button then
            // follows the perks with only the large spacer between them.
            if (helperLabel != null) {
                Text(
                    text = helperLabel,
                    color = colorScheme.onSurface.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(spacing.medium))
            }

            // The button's enabled state comes straight from upgradeEnabled. Taps go to onUpgrade,
            // which makes its own checks on sign-in and options.
            GanguButton(
                text     = actionLabel,
                onClick  = onUpgrade,
                modifier = Modifier.background(
                    color = tier.color.copy(alpha = 0.20f),
                    shape = RoundedCornerShape(8.dp),
                ),
                isPrimary = true,
                enabled = upgradeEnabled,
            )
        }
    }
}
