/*
 * Draws the match setup screen where the player picks a grid size, an opponent (bot or quick
 * online), a bot difficulty and auto or manual grid filling, then starts a match. Store unlock
 * flags gate the 6x6 and 7x7 grids, the online opponent and manual filling, and the coin balance
 * gates starting unless a gold account plays a bot. A bot match navigates at once through
 * onRoomCreated with a room id built from the choices, while an online match starts a
 * QuickOnlineViewModel search whose pending room id is later passed to onRoomCreated. When coins
 * fall short, a dialog offers a rewarded-ad top-up through MonetizationViewModel, which loads its
 * rewarded ad when the screen is first composed.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.game.GameSetupViewModel
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.DialogAction
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.components.GanguErrorDialog
import com.welrario.gangugu.ui.components.InsufficientCoinsDialog
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

/**
 * Every selection lives in remember state inside this composable, so choices survive recomposition
 * but reset to the defaults whenever the screen leaves composition and returns.
 */
@Composable
fun GameSetupScreen(
    extra: Any? = null,
    onRoomCreated: (String) -> Unit,
    onBack: () -> Unit
) {
    val viewModel: GameSetupViewModel = hiltViewModel()
    val monetizationViewModel: MonetizationViewModel = hiltViewModel()
    val coins by viewModel.balance.collectAsState()
    val topupAdsRemaining by viewModel.topupAdsRemaining.collectAsState()
    val authViewModel: AuthViewModel = hiltViewModel()
    val profile by authViewModel.currentProfile.collectAsState()
    // While the profile is still null this is false, so the gold bypass of the coin check only
    // applies once a profile has been loaded.
    val isGold = profile?.accountType == AccountType.GOLD

    val quickOnlineViewModel: QuickOnlineViewModel = hiltViewModel()
    val quickOnlineState by quickOnlineViewModel.searchState.collectAsState()
    val quickOnlineMessage by quickOnlineViewModel.message.collectAsState()

    val storeViewModel: StoreViewModel = hiltViewModel()
    val storeData by storeViewModel.store.collectAsState()
    // A null store counts as no unlocks, so all three gated features show as locked until store
    // data arrives.
    val hasIncreaseGrid = storeData?.increaseGrid == true
    val hasQuickOnline = storeData?.quickOnline == true
    val hasManualGrid = storeData?.manualGrid == true

    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    // The defaults are 5x5, bot opponent, Normal difficulty and auto filling; 5 is the one grid
    // size the lock check never blocks.
    var selectedGridSize by remember { mutableStateOf(5) }
    var isOnline by remember { mutableStateOf(false) }
    var selectedDifficulty by remember { mutableStateOf("Normal") }
    var manualFilling by remember { mutableStateOf(false) }
    var showInsufficientCoins by remember { mutableStateOf(false) }
    // Holds the threshold from the last failed start so the dialog's text and requiredCoins show
    // the exact amount that was missing.
    var requiredCoinsForStart by remember { mutableStateOf(0L) }

    // Keyed on the pending room id, so it reruns each time a new id appears and returns early
    // while it is null; the id is marked handled before navigating so the same room is not opened
    // twice.
    LaunchedEffect(quickOnlineState.pendingNavigationRoomId) {
        val roomId = quickOnlineState.pendingNavigationRoomId ?: return@LaunchedEffect
        quickOnlineViewModel.consumePendingNavigation()
        onRoomCreated(roomId)
    }

    // The Unit key runs this once per entry into composition, preloading the rewarded ad that the
    // insufficient-coins dialog's watch-ad action shows.
    LaunchedEffect(Unit) {
        monetizationViewModel.loadRewarded()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background)
            .padding(spacing.large),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = spacing.large),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While a search is running, back cancels the search and keeps the player on this
            // screen instead of leaving.
            IconButton(onClick = { 
                SoundManager.play(SoundEffect.CLICK)
                if (quickOnlineState.isSearching) quickOnlineViewModel.cancelSearch() else onBack() 
            }) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back", tint = colorScheme.onBackground)
            }
            Spacer(modifier = Modifier.width(spacing.medium))
            Text("Select Grid", color = colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)
        }

        // weight(1f) makes the options column take the remaining height, which lets the spacer
        // near the end push the start button to the bottom.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(spacing.large),
            horizontalAlignment = Alignment.Start
        ) {
            Text("Grid Size", color = colorScheme.secondary, style = MaterialTheme.typography.titleMedium)

            Row(
                horizontalArrangement = Arrangement.spacedBy(spacing.medium),
                verticalAlignment = Alignment.Top
            ) {
                // For example, size 6 without the increaseGrid unlock is locked, so its click
                // leaves selectedGridSize unchanged; size 5 is never locked.
                listOf(5, 6, 7).forEach { size ->
                    val isLocked = size > 5 && !hasIncreaseGrid
                    GridSizeOption(
                        size = size,
                        isSelected = selectedGridSize == size,
                        isLocked = isLocked,
                        onClick = { if (!isLocked) selectedGridSize = size }
                    )
                }
            }
            
            Text("Opponent", color = colorScheme.secondary, style = MaterialTheme.typography.titleMedium)
            
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colorScheme.surface)
                    .border(1.dp, colorScheme.outlineVariant, RoundedCornerShape(12.dp))
            ) {
                // The bot half is highlighted whenever isOnline is false, with no unlock needed.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(if (!isOnline) colorScheme.primary else Color.Transparent)
                        .clickable { 
                            SoundManager.play(SoundEffect.CLICK)
                            isOnline = false 
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Row {
                        Icon(Icons.Rounded.SmartToy, contentDescription = null, tint = if (!isOnline) colorScheme.onPrimary else colorScheme.onSurface.copy(alpha = 0.8f))
                        Spacer(modifier = Modifier.width(spacing.small))
                        Text("GanguBot", color = if (!isOnline) colorScheme.onPrimary else colorScheme.onSurface.copy(alpha = 0.8f))
                    }
                }
                // Clicks are disabled without the quickOnline unlock, and the highlight needs both
                // isOnline and the unlock to be true.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(if (isOnline && hasQuickOnline) colorScheme.primary else Color.Transparent)
                        .clickable(enabled = hasQuickOnline) {
                            SoundManager.play(SoundEffect.CLICK)
                            isOnline = true
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Row {
                        // The locked check comes first, so the dimmed 0.3 alpha tint wins over the
                        // selected colour.
                        Icon(Icons.Rounded.Public, contentDescription = null, tint = when {
                            !hasQuickOnline -> colorScheme.onSurface.copy(alpha = 0.3f)
                            isOnline -> colorScheme.onPrimary
                            else -> colorScheme.onSurface.copy(alpha = 0.8f)
                        })
                        Spacer(modifier = Modifier.width(spacing.small))
                        Text(if (!hasQuickOnline) "Online (Locked)" else "Online", color = when {
                            !hasQuickOnline -> colorScheme.onSurface.copy(alpha = 0.4f)
                            isOnline -> colorScheme.onPrimary
                            else -> colorScheme.onSurface.copy(alpha = 0.8f)
                        })
                    }
                }
            }

            // Difficulty is shown only for bot matches; the chosen value is kept while online is
            // selected and reappears on switching back.
            if (!isOnline) {
                Text("Difficulty", color = colorScheme.secondary, style = MaterialTheme.typography.titleMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(spacing.small), verticalAlignment = Alignment.Top) {
                    listOf("Easy", "Normal", "Hard").forEach { diff ->
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (selectedDifficulty == diff) colorScheme.secondary else colorScheme.surface)
                                .clickable { 
                                    SoundManager.play(SoundEffect.CLICK)
                                    selectedDifficulty = diff 
                                }
                                .padding(horizontal = spacing.medium, vertical = spacing.small)
                        ) {
                            Text(diff, color = if (selectedDifficulty == diff) colorScheme.onSecondary else colorScheme.onSurface.copy(alpha = 0.8f))
                        }
                    }
                }
            }

            Text("Grid Filling", color = colorScheme.secondary, style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(spacing.small), verticalAlignment = Alignment.Top) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (!manualFilling) colorScheme.secondary else colorScheme.surface)
                        .clickable { 
                            SoundManager.play(SoundEffect.CLICK)
                            manualFilling = false 
                        }
                        .padding(horizontal = spacing.medium, vertical = spacing.small)
                ) {
                    Text("Auto", color = if (!manualFilling) colorScheme.onSecondary else colorScheme.onSurface.copy(alpha = 0.8f))
                }
                
                // Without the manualGrid unlock the box is drawn unselected even if manualFilling
                // is true, and clicking it is disabled.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(when {
                            !hasManualGrid -> colorScheme.surface
                            manualFilling -> colorScheme.secondary
                            else -> colorScheme.surface
                        })
                        .clickable(enabled = hasManualGrid) {
                            SoundManager.play(SoundEffect.CLICK)
                            if (hasManualGrid) manualFilling = true
                        }
                        .padding(horizontal = spacing.medium, vertical = spacing.small)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (!hasManualGrid) Icon(Icons.Rounded.Lock, contentDescription = "Manual mode locked", tint = colorScheme.onSurface.copy(alpha = 0.7f))
                        if (!hasManualGrid) Spacer(modifier = Modifier.width(4.dp))
                        Text("Manual", color = when {
                            !hasManualGrid -> colorScheme.onSurface.copy(alpha = 0.6f)
                            manualFilling -> colorScheme.onSecondary
                            else -> colorScheme.onSurface.copy(alpha = 0.8f)
                        })
                    }
                }
            }
            
            // This weighted spacer takes the leftover height so the start button sits at the
            // bottom of the column.
            Spacer(modifier = Modifier.weight(1f))

            // Online starts always check coins, bot starts check coins only for non-gold accounts,
            // and a passing check either starts a search or navigates to a bot room.
            GanguButton(
                text = "Start Game",
                onClick = { 
                    if (isOnline) {
                        // With 100 coins and a required loss of 250, the check fails: 250 is
                        // stored for the dialog, the ad top-up count is refreshed, and the dialog
                        // opens instead of a search.
                        val requiredLoss = viewModel.requiredLossForOnlineQuick()
                        if (coins < requiredLoss) {
                            requiredCoinsForStart = requiredLoss
                            viewModel.refreshTopupAdsRemaining()
                            showInsufficientCoins = true
                        } else {
                            // Manual filling is sent only when it is chosen and also unlocked, so
                            // a manualFilling value left true after the unlock disappears is not
                            // passed on.
                            quickOnlineViewModel.startSearch(gridSize = selectedGridSize, manualGridEnabled = manualFilling && hasManualGrid)
                        }
                    } else {
                        // For example, 6x6, Hard and manual filling with the unlock give the room
                        // id "bot_match_6x6_Hard_manual"; auto filling drops the suffix.
                        val suffix = if (manualFilling && hasManualGrid) "_manual" else ""
                        // Gold accounts skip the coin requirement for bot matches only; online
                        // matches still check the balance above.
                        if (isGold) {
                            onRoomCreated("bot_match_${selectedGridSize}x${selectedGridSize}_$selectedDifficulty$suffix")
                        } else {
                            // The required amount depends on the selected difficulty string, and
                            // the shortfall path is the same as for online.
                            val requiredLoss = viewModel.requiredLossForBot(selectedDifficulty)
                            if (coins < requiredLoss) {
                                requiredCoinsForStart = requiredLoss
                                viewModel.refreshTopupAdsRemaining()
                                showInsufficientCoins = true
                            } else {
                                onRoomCreated("bot_match_${selectedGridSize}x${selectedGridSize}_$selectedDifficulty$suffix")
                            }
                        }
                    }
                },
                icon = Icons.Rounded.PlayArrow,
                fullWidth = true
            )
        }
    }

    // The dialog stays open until dismissed; its watch-ad action shows the rewarded ad and passes
    // the 250-coin top-up call as the callback given to showRewarded.
    if (showInsufficientCoins) {
        InsufficientCoinsDialog(
            requiredCoins = requiredCoinsForStart,
            message = "You need at least $requiredCoinsForStart coins to start this match.",
            watchAdsRemaining = topupAdsRemaining,
            onWatchAd = {
                SoundManager.play(SoundEffect.CLICK)
                monetizationViewModel.showRewarded { viewModel.watchAdTopup250() }
            },
            onDismiss = { showInsufficientCoins = false }
        )
    }

    // The message switches once elapsedSeconds reaches 10, and both dismissing the dialog and
    // pressing Cancel cancel the search.
    if (quickOnlineState.isSearching) {
        GanguDialog(
            title = "Searching for opponent...",
            onDismissRequest = quickOnlineViewModel::cancelSearch,
            message = if (quickOnlineState.elapsedSeconds < 10) "Searching for a real player..." else "Preparing opponent...",
            action = DialogAction(
                label = "Cancel",
                onClick = quickOnlineViewModel::cancelSearch,
                variant = ButtonVariant.GHOST
            )
        ) {
            CircularProgressIndicator(color = colorScheme.secondary)
        }
    }

    // A non-null message from the quick online flow shows an error dialog, and dismissing it
    // clears the message so the dialog goes away.
    quickOnlineMessage?.let { message ->
        GanguErrorDialog(
            title = "Quick Online",
            message = message,
            onDismiss = quickOnlineViewModel::clearMessage
        )
    }
}

/**
 * Draws one 80dp grid tile in which the locked state overrides selection for background, border
 * and text colours; clicks are disabled when locked, so neither the click sound nor onClick runs.
 */
@Composable
fun GridSizeOption(size: Int, isSelected: Boolean, isLocked: Boolean = false, onClick: () -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    Box(
        modifier = Modifier
            .size(80.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(when {
                isLocked -> colorScheme.surface.copy(alpha = 0.4f)
                isSelected -> colorScheme.primary
                else -> colorScheme.surface
            })
            .border(
                width = if (isSelected) 2.dp else 1.dp,
                color = when {
                    isLocked -> colorScheme.outlineVariant
                    isSelected -> colorScheme.onPrimary 
                    else -> colorScheme.outlineVariant
                },
                shape = RoundedCornerShape(16.dp)
            )
            .clickable(enabled = !isLocked) { 
                SoundManager.play(SoundEffect.CLICK)
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            // The label repeats the size on both sides of the x, so size 7 reads "7x7".
            Text(
                text = "${size}x${size}",
                color = if (isLocked) colorScheme.onSurface.copy(alpha = 0.5f) else if (isSelected) colorScheme.onPrimary else colorScheme.onBackground,
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                text = if (isLocked) "Locked" else "GRID",
                color = when {
                    isLocked -> colorScheme.onSurface.copy(alpha = 0.6f)
                    isSelected -> colorScheme.onPrimary.copy(alpha = 0.7f)
                    else -> colorScheme.onSurface.copy(alpha = 0.8f)
                },
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
