/*
 * Builds the home screen and routes its menu taps. HomeScreen owns four remembered guest-warning
 * flags. It hands them, with its navigation callbacks and guest status, to a HomeScreenGridContent
 * that the lazy grid runs as its content. That object calls buildHomeScreenGrid, which makes one
 * HomeMenuItemContent for five cells, each drawing HomeMenuCardByIndex. A guest's tap on a
 * protected card only sets that card's flag, and HomeScreen, reading the same flags, shows the
 * matching sign-in dialog. The daily-login and sign-up-bonus dialogs are driven by
 * HomeEconomyViewModel state.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.home.HomeEconomyViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.BabiAmount
import com.welrario.gangugu.ui.components.BabiAmountStyle
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.DialogAction
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.theme.GanguTheme
import kotlinx.coroutines.launch

/**
 * Home: a header with avatar, account type, balance and settings, the menu grid, and the daily
 * login dialog. A guest (no signed-in user) gets a sign-in warning before the entries that keep
 * data on an account.
 */
@Composable
fun HomeScreen(
    onStartGame: () -> Unit,
    onOpenStore: () -> Unit,
    onOpenStatistics: () -> Unit,
    onCreateGame: () -> Unit,
    onMyGroups: () -> Unit,
    onOpenSettings: () -> Unit,
    onNavigateToTopUp: () -> Unit,
    onNavigateToUpgrade: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onOpenDailyWheel: () -> Unit,
    economyViewModel: HomeEconomyViewModel = hiltViewModel(),
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    // These two view models are obtained inside the body rather than as parameters, so unlike
    // economyViewModel a caller cannot supply them.
    val authViewModel: AuthViewModel = hiltViewModel()
    val topUpViewModel: TopUpViewModel = hiltViewModel()
    val currentUser by authViewModel.currentUser.collectAsState()
    val profile by authViewModel.currentProfile.collectAsState()
    val balance by topUpViewModel.balance.collectAsState()
    // Guest status follows only currentUser. A signed-in user whose profile has not loaded yet is
    // still named "Guest" in the header and shown the free label, while the menu already treats
    // them as signed in.
    val isGuest = currentUser == null
    val context = LocalContext.current
    // remember has no key, so the flow built for the first context is kept. Collection starts from
    // null, so a guest is named "Guest" until the stored account is read.
    val guestAccount by remember { GuestAccountManager.guestAccountFlow(context) }.collectAsState(initial = null)
    val scope = rememberCoroutineScope()

    // The grid's cards set these flags and the dialogs near the end clear them. Each flag lives
    // only while this screen stays composed, so leaving and returning starts with every warning
    // closed.
    val showMultiplayerGuestWarning = remember { mutableStateOf(false) }
    val showFavoritesGuestWarning = remember { mutableStateOf(false) }
    val showPerformanceGuestWarning = remember { mutableStateOf(false) }
    val showStoreGuestWarning = remember { mutableStateOf(false) }

    val showDailyLogin by economyViewModel.showDailyLoginDialog.collectAsState()
    val dailyLoginClaim by economyViewModel.dailyLoginClaim.collectAsState()
    val currentStreak by economyViewModel.currentStreak.collectAsState()
    val dailyLoginClaiming by economyViewModel.dailyLoginClaiming.collectAsState()
    val dailyLoginClaimConfirmed by economyViewModel.dailyLoginClaimConfirmed.collectAsState()
    val dailyLoginClaimError by economyViewModel.dailyLoginClaimError.collectAsState()
    val signupRewardState by economyViewModel.signupRewardState.collectAsState()
    val showSignupRewardHint by economyViewModel.showSignupRewardHint.collectAsState()

    // Keyed on Unit, so the daily reward check runs once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { economyViewModel.checkDailyLoginReward() }
    // The hint reads the reward state's current value, so it is asked again whenever that changes.
    LaunchedEffect(signupRewardState) { economyViewModel.maybeShowSignupRewardHint() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background)
            .padding(spacing.large)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = spacing.large),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A guest is shown by the name typed at login, kept in the local guest account.
            val name = (if (isGuest) guestAccount?.displayName else profile?.displayName)
                ?.takeIf { it.isNotBlank() } ?: "Guest"
            // The avatar opens sign-in for a guest and the account settings otherwise.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(colorScheme.primary)
                    .clickable { scope.launch { HeaderAvatarClick(if (isGuest) onNavigateToLogin else onOpenSettings) } },
                contentAlignment = Alignment.Center
            ) {
                // name is never empty, because a missing or blank name falls back to "Guest", so
                // take(1) always gives the avatar one character.
                Text(name.take(1).uppercase(), color = colorScheme.onPrimary, style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.width(spacing.medium))
            Column(modifier = Modifier.weight(1f)) {
                Text(name, color = colorScheme.onBackground, style = MaterialTheme.typography.titleMedium)
                // Only GOLD counts as premium here. Any other account type, or a null profile,
                // shows the upgrade prompt. Both labels open the upgrade route when tapped.
                Text(
                    text = if (profile?.accountType == AccountType.GOLD) "Premium" else "Free · Upgrade",
                    color = colorScheme.tertiary,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.clickable { scope.launch { AccountTypeClick(onNavigateToUpgrade) } }
                )
            }
            // clip comes first, so the click ripple and the tinted background are both cut to the
            // circle. Padding comes last, so it sits inside the tinted area around the amount.
            BabiAmount(
                amount = balance,
                style = BabiAmountStyle.Inline,
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { scope.launch { BalanceClick(onNavigateToTopUp) } }
                    .background(colorScheme.secondary.copy(alpha = 0.12f))
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            )
            // The settings icon opens the same route as a signed-in user's avatar, but unlike the
            // avatar it does so for guests too.
            IconButton(onClick = { scope.launch { SettingsClick(onOpenSettings) } }) {
                Icon(Icons.Rounded.Settings, contentDescription = "Settings", tint = colorScheme.onBackground)
            }
        }

        // Two fixed columns for five cards, so the last row holds Store alone. The content object
        // is rebuilt on each recomposition with the current isGuest, so signing in changes where
        // the cards lead while reusing the same flags.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            verticalArrangement = Arrangement.spacedBy(spacing.medium),
            horizontalArrangement = Arrangement.spacedBy(spacing.medium),
            content = HomeScreenGridContent(
                colorScheme, isGuest, onStartGame, onCreateGame, onMyGroups, onOpenStatistics, onOpenStore,
                showMultiplayerGuestWarning, showFavoritesGuestWarning, showPerformanceGuestWarning, showStoreGuestWarning,
            )
        )
    }

    // One dialog per raised flag. For example, a guest taps Statistics, which sets
    // showPerformanceGuestWarning, and this loop shows "Statistics keeps its data on this device
    // only…". Sign In clears the flag and goes to login. Continue clears it and calls
    // onOpenStatistics, the route a signed-in user gets directly. Dismissing only clears the flag.
    listOf(
        Triple(showMultiplayerGuestWarning, "Multiplayer", onCreateGame),
        Triple(showFavoritesGuestWarning, "My Groups", onMyGroups),
        Triple(showPerformanceGuestWarning, "Statistics", onOpenStatistics),
        Triple(showStoreGuestWarning, "Store", onOpenStore),
    ).forEach { (flag, entry, open) ->
        if (flag.value) {
            GanguDialog(
                title = "Playing as Guest",
                onDismissRequest = { flag.value = false },
                message = "$entry keeps its data on this device only. Sign in to keep it on your account.",
                primaryAction = DialogAction("Sign In", { flag.value = false; onNavigateToLogin() }),
                secondaryAction = DialogAction("Continue", { flag.value = false; open() }, ButtonVariant.SECONDARY),
            )
        }
    }

    // The daily-login dialog takes precedence. The sign-up hint can show only while the daily
    // dialog is closed, so a pending hint appears after the daily popup is dismissed.
    if (showDailyLogin) {
        DailyLoginDialog(
            claim = dailyLoginClaim,
            currentStreak = currentStreak,
            onClaim = { economyViewModel.claimDailyLogin() },
            isClaiming = dailyLoginClaiming,
            claimConfirmed = dailyLoginClaimConfirmed,
            claimError = dailyLoginClaimError,
            onNavigateToDailyWheel = onOpenDailyWheel,
            onDismiss = { economyViewModel.dismissDailyLoginPopup() },
        )
    } else if (showSignupRewardHint) {
        // Claim first tells the view model the hint was accepted, then opens Top Up, where the
        // bonus is actually claimed. The amount shown is read from the current reward state.
        GanguDialog(
            title = "Sign-up Bonus",
            onDismissRequest = { economyViewModel.dismissSignupRewardHint() },
            message = "Your ${signupRewardState.amount} babi welcome bonus is ready to claim in Top Up.",
            primaryAction = DialogAction("Claim", { economyViewModel.acceptSignupRewardHint(); onNavigateToTopUp() }),
            secondaryAction = DialogAction("Later", { economyViewModel.dismissSignupRewardHint() }, ButtonVariant.SECONDARY),
        )
    }
}

/** The five menu cards; each cell draws the card for its index. */
internal fun buildHomeScreenGrid(
    colorScheme: ColorScheme,
    isGuest: Boolean,
    onNavigateToSetup: () -> Unit,
    onNavigateToCreatingRoom: () -> Unit,
    onNavigateToMyGroups: () -> Unit,
    onNavigateToStats: () -> Unit,
    onNavigateToStore: () -> Unit,
    showMultiplayerGuestWarning: MutableState<Boolean>,
    showFavoritesGuestWarning: MutableState<Boolean>,
    showPerformanceGuestWarning: MutableState<Boolean>,
    showStoreGuestWarning: MutableState<Boolean>,
    gridScope: LazyGridScope,
) {
    // A new renderer is made each time the grid content runs. It only carries the screen's values
    // so that each of the five cells can draw its card.
    val itemContent = HomeMenuItemContent(
        colorScheme, isGuest, onNavigateToSetup, onNavigateToCreatingRoom, onNavigateToMyGroups, onNavigateToStats,
        onNavigateToStore, showMultiplayerGuestWarning, showFavoritesGuestWarning, showPerformanceGuestWarning,
        showStoreGuestWarning,
    )
    // The count of 5 must match HomeMenuCardByIndex. There, indices 0 to 3 are named cards and the
    // else branch turns index 4, or any higher index, into Store.
    gridScope.items(5) { index -> itemContent(this, index) }
}

/**
 * Index 0 is Play vs Bot, which a guest may always open; 1-4 (Multiplayer, My Groups, Statistics,
 * Store) raise their guest warning instead when isGuest.
 */
@Composable
internal fun HomeMenuCardByIndex(
    index: Int,
    colorScheme: ColorScheme,
    isGuest: Boolean,
    onNavigateToSetup: () -> Unit,
    onNavigateToCreatingRoom: () -> Unit,
    onNavigateToMyGroups: () -> Unit,
    onNavigateToStats: () -> Unit,
    onNavigateToStore: () -> Unit,
    onShowMultiplayerGuestWarning: () -> Unit,
    onShowFavoritesGuestWarning: () -> Unit,
    onShowPerformanceGuestWarning: () -> Unit,
    onShowStoreGuestWarning: () -> Unit,
) {
    // Each card has its own coroutine scope, cancelled when the card leaves composition. A tap
    // launches homeMenuCardClick with the chosen action inside it.
    val scope = rememberCoroutineScope()
    // For a guest, index 2 yields "My Groups" with onShowFavoritesGuestWarning. Tapping it sets
    // showFavoritesGuestWarning instead of opening the groups, and HomeScreen then shows the My
    // Groups warning dialog.
    val (title, icon, open) = when (index) {
        0 -> Triple("Play vs Bot", Icons.Rounded.SmartToy, onNavigateToSetup)
        1 -> Triple("Multiplayer", Icons.Rounded.Public, if (isGuest) onShowMultiplayerGuestWarning else onNavigateToCreatingRoom)
        2 -> Triple("My Groups", Icons.Rounded.Star, if (isGuest) onShowFavoritesGuestWarning else onNavigateToMyGroups)
        3 -> Triple("Statistics", Icons.Rounded.BarChart, if (isGuest) onShowPerformanceGuestWarning else onNavigateToStats)
        else -> Triple("Store", Icons.Rounded.Palette, if (isGuest) onShowStoreGuestWarning else onNavigateToStore)
    }
    // Every card fills its grid cell's width at a fixed 120dp height, so the rows line up whatever
    // the title length.
    GanguCard(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        onClick = { scope.launch { homeMenuCardClick(open) } }
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon is decorative. The title text below names the card for accessibility.
            Icon(icon, contentDescription = null, modifier = Modifier.size(36.dp), tint = colorScheme.primary)
            Spacer(Modifier.height(8.dp))
            Text(title, color = colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
        }
    }
}
