/*
 * Renders a coin top-up screen with a balance header, three reward slots, a one-time signup bonus
 * row, five paid coin packs and a banner ad at the bottom. TopUpScreen collects state from three
 * Hilt view models and, on each recomposition, rebuilds AdSlotInfo and TopUpOffer values from it.
 * It hands those to AdSlotCard and OfferCard to draw. Clicks go back out either to view-model
 * calls (show a rewarded ad and then credit, claim the signup reward, refresh payment options) or
 * to the login and payment navigation callbacks. Labels and enabled flags come from the same
 * collected state, and both card types drop their click handler while disabled.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Casino
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.MonetizationOn
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.collectAsState
import com.welrario.gangugu.R
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.monetization.ads.BannerAdSlot
import com.welrario.gangugu.monetization.ads.BannerPlacement
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.components.GanguErrorDialog
import com.welrario.gangugu.ui.components.LoadingPlaceholder
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

/**
 * Entry composable for the screen. onNavigateToPayment receives the pack's coin count as a decimal
 * string first and its price label second. A null onSpin leaves the daily wheel button doing
 * nothing when tapped.
 */
@Composable
fun TopUpScreen(
    onNavigateToPayment: (String, String) -> Unit,
    onNavigateToLogin: () -> Unit,
    onBack: () -> Unit,
    onSpin: (() -> Unit)? = null
) {
    // All three view models come from hiltViewModel(), so they are scoped to the current
    // navigation entry and keep their state across recompositions of this screen.
    val authViewModel: AuthViewModel = hiltViewModel()
    val topUpViewModel: TopUpViewModel = hiltViewModel()
    val monetizationViewModel: MonetizationViewModel = hiltViewModel()
    // Each collectAsState below recomposes the screen whenever its flow emits, which rebuilds
    // every derived label, flag and list that follows.
    val profile by authViewModel.currentProfile.collectAsState()
    val user by authViewModel.currentUser.collectAsState()
    val adTopupsRemaining by topUpViewModel.adTopupsRemaining.collectAsState()
    val emergencyRescueRemaining by topUpViewModel.emergencyRescueRemaining.collectAsState()
    val dailyWheelAvailable by topUpViewModel.dailyWheelAvailable.collectAsState()
    val balance by topUpViewModel.balance.collectAsState()
    val balanceLoaded by topUpViewModel.balanceLoaded.collectAsState()
    val signupReward by topUpViewModel.signupRewardState.collectAsState()
    val signupRewardClaiming by topUpViewModel.signupRewardClaiming.collectAsState()
    val signupRewardClaimError by topUpViewModel.signupRewardClaimError.collectAsState()
    val adState by monetizationViewModel.adState.collectAsState()
    val paymentOptionsState by monetizationViewModel.paymentOptionsState.collectAsState()

    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    // A user counts as signed in as soon as currentUser is non-null, even if the profile has not
    // arrived yet.
    val hasUser = user != null
    // Covers the gap between sign-in and profile load; the balance line keeps showing a
    // placeholder until this turns false.
    val isProfileLoading = hasUser && profile == null
    val isAnonymous = !hasUser
    // A null profile gives false, so the banner is treated as non-gold until the profile loads.
    val isGold = profile?.accountType == AccountType.GOLD
    val topUpOptions = paymentOptionsState.options
    val primaryPaymentOption = paymentOptionsState.primaryOption

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition, so a rewarded ad can load before the first tap.
    LaunchedEffect(Unit) {
        monetizationViewModel.loadRewarded()
    }

    // Keyed on hasUser, so it runs again whenever the user signs in or out. When signed out the
    // options are cleared, which empties topUpOptions and sends every paid row to its signed-out
    // branches.
    LaunchedEffect(hasUser) {
        if (hasUser) {
            monetizationViewModel.refreshPaymentOptions()
        } else {
            monetizationViewModel.clearPaymentOptions()
        }
    }

    // Rebuilt on every recomposition, so remaining counts, enabled flags and the Loading or Watch
    // label always match the latest collected state.
    val adSlotState = buildList {
        // Disabled while a rewarded ad is already showing, so one ad cannot be started on top of
        // another. While the ad is still loading only the label changes; the slot stays tappable.
        add(
            AdSlotInfo(
                icon = Icons.Rounded.PlayCircle,
                title = stringResource(R.string.topup_watch_ad_title),
                subtitle = stringResource(R.string.topup_watch_ad_desc),
                remaining = adTopupsRemaining,
                max = 3,
                enabled = adTopupsRemaining > 0 && !adState.rewardedShowing,
                actionLabel = if (adState.rewardedLoading) "Loading" else "Watch",
                onClick = {
                    monetizationViewModel.showRewarded {
                        // The credit calls sit inside the lambda given to showRewarded instead of
                        // running on tap, so they happen only if that call invokes it. The refresh
                        // comes after the top-up so the remaining count is read after the credit
                        // request.
                        topUpViewModel.watchAdTopup()
                        topUpViewModel.refreshAdRemaining()
                    }
                }
            )
        )
        add(
            AdSlotInfo(
                icon = Icons.Rounded.LocalFireDepartment,
                title = stringResource(R.string.emergency_rescue_title),
                subtitle = stringResource(R.string.emergency_rescue_desc),
                remaining = emergencyRescueRemaining,
                max = 1,
                enabled = emergencyRescueRemaining > 0 && !adState.rewardedShowing,
                actionLabel = if (adState.rewardedLoading) "Loading" else "Watch",
                onClick = {
                    monetizationViewModel.showRewarded {
                        // Unlike the ad top-up slot, no refresh call follows here; the
                        // emergencyRescueRemaining count changes only through whatever
                        // TopUpViewModel emits.
                        topUpViewModel.watchEmergencyRescueAd()
                    }
                }
            )
        )
        // The boolean availability is shown as a 1-of-1 or 0-of-1 count, so this slot uses the
        // same remaining and max display as the ad slots.
        add(
            AdSlotInfo(
                icon = Icons.Rounded.Casino,
                title = stringResource(R.string.daily_wheel_title),
                subtitle = stringResource(R.string.daily_wheel_reward_format),
                remaining = if (dailyWheelAvailable) 1 else 0,
                max = 1,
                enabled = dailyWheelAvailable,
                actionLabel = "Spin",
                onClick = { onSpin?.invoke() }
            )
        )
    }
    // The first true branch wins. For example, a signed-in user with claiming true and canClaim
    // true gets "Claiming..." and not "Claim". A signed-out user always gets "Sign Up", whatever
    // the reward state says.
    val signupRewardLabel = when {
        !hasUser -> "Sign Up"
        signupRewardClaiming -> "Claiming..."
        signupReward.isLoading -> "Checking..."
        signupReward.canClaim -> "Claim"
        signupReward.isClaimed -> "Claimed"
        else -> "Unavailable"
    }
    // Offer order matters: the signup entry is picked out by kind below, and the five paid packs
    // keep this listed order on screen.
    val topUpOffers = buildList {
        add(
            TopUpOffer(
                coins = signupReward.amount,
                buttonLabel = signupRewardLabel,
                kind = TopUpOffer.Kind.SIGN_UP
            )
        )
        add(
            TopUpOffer(
                coins = 1000L,
                buttonLabel = "$0.99",
                priceLabel = "$0.99",
                kind = TopUpOffer.Kind.IAP
            )
        )
        add(
            TopUpOffer(
                coins = 3300L,
                buttonLabel = "$2.99",
                priceLabel = "$2.99",
                kind = TopUpOffer.Kind.IAP
            )
        )
        add(
            TopUpOffer(
                coins = 6000L,
                buttonLabel = "$4.99",
                priceLabel = "$4.99",
                kind = TopUpOffer.Kind.IAP
            )
        )
        add(
            TopUpOffer(
                coins = 13000L,
                buttonLabel = "$9.99",
                priceLabel = "$9.99",
                kind = TopUpOffer.Kind.IAP
            )
        )
        add(
            TopUpOffer(
                coins = 30000L,
                buttonLabel = "$19.99",
                priceLabel = "$19.99",
                kind = TopUpOffer.Kind.IAP
            )
        )
    }
    // first throws if no SIGN_UP entry exists; the list above always adds one, so this lookup
    // finds it.
    val signupRewardOffer = topUpOffers.first { it.kind == TopUpOffer.Kind.SIGN_UP }
    // Keeps the five paid packs in their listed order for the items block further down.
    val topUpPackOffers = topUpOffers.filter { it.kind == TopUpOffer.Kind.IAP }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(spacing.large),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The click sound plays before navigating back.
            IconButton(onClick = {
                SoundManager.play(SoundEffect.CLICK)
                onBack()
            }) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Back",
                    tint = colorScheme.onBackground
                )
            }
            Spacer(modifier = Modifier.width(spacing.medium))
            // weight(1f) lets the title column take the width left after the back button and
            // spacer.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Top Up Balance",
                    style = MaterialTheme.typography.headlineSmall,
                    color = colorScheme.onBackground
                )
                // Waits for both the balance load and the profile, so a signed-in user never sees
                // a balance before the profile exists.
                if (balanceLoaded && !isProfileLoading) {
                    Text(
                        text = String.format("Balance: %,d babi", balance),
                        style = MaterialTheme.typography.labelSmall,
                        color = colorScheme.onSurface.copy(alpha = 0.75f)
                    )
                } else {
                    LoadingPlaceholder(height = 12.dp, width = 140.dp)
                }
            }
        }

        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(spacing.large),
            verticalArrangement = Arrangement.spacedBy(spacing.medium)
        ) {
            item {
                Text(
                    text = "Need more coins?",
                    style = MaterialTheme.typography.titleMedium,
                    color = colorScheme.onSurface
                )
                Text(
                    text = "Choose a free top-up or a larger Stars pack.",
                    style = MaterialTheme.typography.bodySmall,
                    color = colorScheme.onSurface.copy(alpha = 0.7f)
                )
            }

            // Null or whitespace-only errors are skipped. The elvis on the text only satisfies the
            // nullable type, since this branch is reached only with a non-blank message.
            if (!adState.lastError.isNullOrBlank()) {
                item {
                    GanguCard(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = adState.lastError ?: "",
                            style = MaterialTheme.typography.bodySmall,
                            color = colorScheme.error
                        )
                    }
                }
            }

            // One card per slot, in the order adSlotState was built.
            items(adSlotState) { slot ->
                AdSlotCard(
                    icon = slot.icon,
                    title = slot.title,
                    description = slot.subtitle,
                    remaining = slot.remaining,
                    maxPerDay = slot.max,
                    enabled = slot.enabled,
                    buttonLabel = slot.actionLabel,
                    onClick = slot.onClick
                )
            }

            // The signup row is drawn as its own item before the paid packs. Its kind is SIGN_UP,
            // so the SIGN_UP branch of each when below decides its label, enabled state, sub-label
            // and click.
            item {
                OfferCard(
                    amount = signupRewardOffer.coins.toString(),
                    price = when (signupRewardOffer.kind) {
                        TopUpOffer.Kind.IAP -> when {
                            !hasUser -> "Sign In"
                            paymentOptionsState.isLoading -> "Checking..."
                            topUpOptions.isEmpty() -> "Unavailable"
                            else -> signupRewardOffer.buttonLabel
                        }
                        else -> signupRewardOffer.buttonLabel
                    },
                    enabled = when (signupRewardOffer.kind) {
                        // Signed-out users keep the card enabled so a tap can send them to login.
                        // Signed-in users need a claimable reward with no check or claim in
                        // progress, which also blocks a second claim while one is running.
                        TopUpOffer.Kind.SIGN_UP ->
                            isAnonymous || (signupReward.canClaim && !signupReward.isLoading && !signupRewardClaiming)
                        TopUpOffer.Kind.AD ->
                            adTopupsRemaining > 0 && !adState.rewardedShowing
                        TopUpOffer.Kind.IAP ->
                            hasUser && !paymentOptionsState.isLoading && topUpOptions.isNotEmpty()
                    },
                    subLabel = when (signupRewardOffer.kind) {
                        // Order matters: a claim in progress is reported before canClaim, and
                        // canClaim before isClaimed.
                        TopUpOffer.Kind.SIGN_UP -> when {
                            isAnonymous -> "Create an account to unlock this welcome bonus."
                            signupRewardClaiming -> "Adding your welcome bonus to the wallet..."
                            signupReward.canClaim -> "Welcome bonus ready to add to your balance."
                            signupReward.isClaimed -> "One-time welcome bonus already claimed for this account."
                            else -> "One-time welcome bonus is only available immediately after first signup."
                        }
                        TopUpOffer.Kind.AD -> null
                        TopUpOffer.Kind.IAP -> when {
                            !hasUser -> "Sign in to buy coins securely."
                            paymentOptionsState.isLoading -> "Checking allowed payment providers..."
                            topUpOptions.isNotEmpty() -> paymentOptionsSummary(
                                primaryPaymentOption?.label,
                                topUpOptions.map { it.label }
                            )
                            else -> paymentOptionsState.error
                                ?: paymentOptionsState.unavailableReason
                                ?: "Paid top-ups are not available on this build."
                        }
                    },
                    onClick = {
                        when (signupRewardOffer.kind) {
                            TopUpOffer.Kind.SIGN_UP -> {
                                // Signed-out users go to login instead of claiming. Signed-in
                                // users start the claim, and any failure comes back through
                                // signupRewardClaimError and the dialog at the bottom.
                                if (isAnonymous) {
                                    onNavigateToLogin()
                                } else {
                                    topUpViewModel.claimSignupReward()
                                }
                            }
                            TopUpOffer.Kind.AD -> {
                                monetizationViewModel.showRewarded {
                                    topUpViewModel.watchAdTopup()
                                    topUpViewModel.refreshAdRemaining()
                                }
                            }
                            TopUpOffer.Kind.IAP -> {
                                when {
                                    !hasUser -> onNavigateToLogin()
                                    topUpOptions.isEmpty() -> {
                                        monetizationViewModel.refreshPaymentOptions()
                                    }
                                    else -> {
                                        onNavigateToPayment(
                                            signupRewardOffer.coins.toString(),
                                            signupRewardOffer.priceLabel ?: signupRewardOffer.buttonLabel
                                        )
                                    }
                                }
                            }
                        }
                    }
                )
            }

            // Positional destructuring follows the TopUpOffer constructor order (coins,
            // buttonLabel, priceLabel, kind). Reordering those fields would silently swap what
            // these names hold.
            items(topUpPackOffers) { (coins, buttonLabel, priceLabel, kind) ->
                OfferCard(
                    amount = coins.toString(),
                    price = when (kind) {
                        // For a paid pack the button shows a state word in place of the price
                        // until a user exists and payment options have loaded with at least one
                        // entry.
                        TopUpOffer.Kind.IAP -> when {
                            !hasUser -> "Sign In"
                            paymentOptionsState.isLoading -> "Checking..."
                            topUpOptions.isEmpty() -> "Unavailable"
                            else -> buttonLabel
                        }
                        else -> buttonLabel
                    },
                    enabled = when (kind) {
                        TopUpOffer.Kind.SIGN_UP ->
                            isAnonymous || (signupReward.canClaim && !signupReward.isLoading && !signupRewardClaiming)
                        TopUpOffer.Kind.AD ->
                            adTopupsRemaining > 0 && !adState.rewardedShowing
                        // Needs a user, finished loading and at least one payment option.
                        // OfferCard drops the click handler when this is false.
                        TopUpOffer.Kind.IAP ->
                            hasUser && !paymentOptionsState.isLoading && topUpOptions.isNotEmpty()
                    },
                    subLabel = when (kind) {
                        TopUpOffer.Kind.SIGN_UP -> when {
                            isAnonymous -> "Create an account to unlock this welcome bonus."
                            signupRewardClaiming -> "Adding your welcome bonus to the wallet..."
                            signupReward.canClaim -> "Welcome bonus ready to add to your balance."
                            signupReward.isClaimed -> "One-time welcome bonus already claimed for this account."
                            else -> "One-time welcome bonus is only available immediately after first signup."
                        }
                        TopUpOffer.Kind.AD -> null
                        // The sub-label explains why a pack is blocked or how it will be paid.
                        // When options are empty after loading, the view model's error is shown
                        // first, then its unavailable reason, then a fixed fallback.
                        TopUpOffer.Kind.IAP -> when {
                            !hasUser -> "Sign in to buy coins securely."
                            paymentOptionsState.isLoading -> "Checking allowed payment providers..."
                            topUpOptions.isNotEmpty() -> paymentOptionsSummary(
                                primaryPaymentOption?.label,
                                topUpOptions.map { it.label }
                            )
                            else -> paymentOptionsState.error
                                ?: paymentOptionsState.unavailableReason
                                ?: "Paid top-ups are not available on this build."
                        }
                    },
                    onClick = {
                        when (kind) {
                            TopUpOffer.Kind.SIGN_UP -> {
                                if (isAnonymous) {
                                    onNavigateToLogin()
                                } else {
                                    topUpViewModel.claimSignupReward()
                                }
                            }
                            TopUpOffer.Kind.AD -> {
                                monetizationViewModel.showRewarded {
                                    topUpViewModel.watchAdTopup()
                                    topUpViewModel.refreshAdRemaining()
                                }
                            }
                            TopUpOffer.Kind.IAP -> {
                                // The checks run in order: no user goes to login, empty options
                                // trigger a reload of payment options, and otherwise the screen
                                // navigates to payment.
                                when {
                                    !hasUser -> onNavigateToLogin()
                                    topUpOptions.isEmpty() -> {
                                        monetizationViewModel.refreshPaymentOptions()
                                    }
                                    else -> {
                                        // The coin count goes out as a plain decimal string, for
                                        // example "3300". The price label falls back to the button
                                        // label when it is null; every pack here sets both to the
                                        // same price text.
                                        onNavigateToPayment(coins.toString(), priceLabel ?: buttonLabel)
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }

        // Placed after the weighted LazyColumn, so the banner stays at the bottom and the list
        // scrolls above it.
        BannerAdSlot(
            placement = BannerPlacement.TOP_UP,
            isGold = isGold
        )
    }

    // Drawn outside the Column, so it shows whenever the collected error is non-null. Dismissing
    // calls clearSignupRewardClaimError; the dialog goes away once that flow emits null.
    signupRewardClaimError?.let { error ->
        GanguErrorDialog(
            title = "Signup Reward",
            message = error,
            onDismiss = { topUpViewModel.clearSignupRewardClaimError() }
        )
    }
}

/**
 * Draws one reward slot as an icon, a title, a description, a remaining-of-max line and an action
 * button. enabled both dims the card to 60% alpha and removes its click handler.
 */
@Composable
private fun AdSlotCard(
    icon: ImageVector,
    title: String,
    description: String,
    remaining: Int,
    maxPerDay: Int,
    enabled: Boolean,
    buttonLabel: String,
    onClick: () -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    // Passing null for onClick when disabled means taps on the card body do nothing, in addition
    // to the guard on the button.
    GanguCard(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.6f),
        onClick = if (enabled) onClick else null
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = colorScheme.tertiary
                )
                Spacer(modifier = Modifier.width(spacing.medium))
                Column {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.Bold
                        ),
                        color = colorScheme.onBackground
                    )
                    Text(
                        text = description,
                        style = MaterialTheme.typography.bodySmall,
                        color = colorScheme.onSurface.copy(alpha = 0.7f)
                    )
                    // The format resource receives remaining first and maxPerDay second, so it
                    // must take its arguments in that order.
                    Text(
                        text = stringResource(R.string.topup_remaining_format, remaining, maxPerDay),
                        style = MaterialTheme.typography.labelSmall,
                        color = colorScheme.onSurface.copy(alpha = 0.6f)
                    )
                }
            }

            // The button checks enabled again, because GanguButton is not told directly that it is
            // disabled. When disabled it only switches to the secondary style.
            GanguButton(
                text = buttonLabel,
                onClick = {
                    if (enabled) {
                        onClick()
                    }
                },
                modifier = Modifier.height(40.dp),
                variant = if (enabled) ButtonVariant.PRIMARY else ButtonVariant.SECONDARY
            )
        }
    }
}

/**
 * Draws one coin offer as a coin icon, the amount, an optional sub-label and a price button. Both
 * the card and the button ignore taps while enabled is false.
 */
@Composable
fun OfferCard(
    amount: String,
    price: String,
    enabled: Boolean,
    subLabel: String? = null,
    onClick: () -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    GanguCard(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.6f),
        onClick = if (enabled) onClick else null
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Rounded.MonetizationOn,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = colorScheme.tertiary
                )
                Spacer(modifier = Modifier.width(spacing.medium))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = amount,
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                        color = colorScheme.onBackground
                    )
                    // A null sub-label leaves out the whole line, while an empty string would
                    // still add an empty Text.
                    if (subLabel != null) {
                        Text(
                            text = subLabel,
                            style = MaterialTheme.typography.labelSmall,
                            color = colorScheme.onSurface.copy(alpha = 0.7f)
                        )
                    }
                }
            }

            // Keeps a gap so a long sub-label in the weighted column cannot run into the price
            // button.
            Spacer(modifier = Modifier.width(spacing.medium))

            GanguButton(
                text = price,
                onClick = {
                    if (enabled) {
                        onClick()
                    }
                },
                modifier = Modifier.height(40.dp),
                variant = if (enabled) ButtonVariant.PRIMARY else ButtonVariant.SECONDARY
            )
        }
    }
}

/**
 * Describes one row on the screen. coins is the amount shown and sent to payment. buttonLabel is
 * the button text. priceLabel is sent to payment when set. kind selects which branch of the price,
 * enabled, sub-label and click logic applies.
 */
data class TopUpOffer(
    val coins: Long,
    val buttonLabel: String,
    val priceLabel: String? = null,
    val kind: Kind
) {
    /**
     * Each when over Kind in TopUpScreen is exhaustive, so adding a value here forces each of them
     * to handle it.
     */
    enum class Kind {
        SIGN_UP,
        AD,
        IAP
    }
}

/**
 * Holds one reward slot's display values together with its click handler. It is rebuilt on every
 * recomposition, so the lambda always captures the current view models and onSpin.
 */
data class AdSlotInfo(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val remaining: Int,
    val max: Int,
    val enabled: Boolean,
    val actionLabel: String,
    val onClick: () -> Unit
)

/**
 * Builds the payment sub-label from the option labels. Duplicates are removed first, and the
 * primary option wins over the first remaining label. For example, a null primary with options A,
 * A and B gives "Paid securely via A." An empty list falls back to the unavailable message.
 */
private fun paymentOptionsSummary(
    primaryPaymentOption: String?,
    options: List<String>
): String {
    /**
     * distinct keeps first-seen order, so the fallback label is the first option as listed.
     */
    val deduped = options.distinct()
    return when {
        deduped.isEmpty() -> "Paid top-ups are not available on this build."
        else -> "Paid securely via ${primaryPaymentOption ?: deduped.first()}."
    }
}
