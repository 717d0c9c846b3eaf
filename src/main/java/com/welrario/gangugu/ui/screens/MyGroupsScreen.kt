/*
 * Shows the user's saved favorite groups in a list that has a banner ad slot first, then either
 * three placeholder cards while favorites load, an empty-state message, or one entry per favorite.
 * On widths other than Compact the list is a two-column grid; otherwise it is a single column.
 * Each entry is built by an item-content function that receives four remembered MutableState
 * holders. Writing into those holders drives the dialogs drawn after the list: one for a room
 * someone else has already re-created, and one for a Play error. A Play error that mentions
 * needing coins becomes an insufficient-coins dialog with an ad top-up. GroupItem draws one
 * favorite card, and two private helpers derive a type label and a short key from the favorite
 * id's prefix.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.core.design.LocalWindowSizeClass
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.core.model.FavoriteGroup
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.monetization.ads.BannerAdSlot
import com.welrario.gangugu.monetization.ads.BannerPlacement
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.favorites.FavoritesViewModel
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.DialogAction
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.components.GanguErrorDialog
import com.welrario.gangugu.ui.components.InsufficientCoinsDialog
import com.welrario.gangugu.ui.components.LoadingPlaceholder
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

/**
 * Favorites screen (displays favorite groups, online rooms, and LAN rooms).
 */
@Composable
fun MyGroupsScreen(
    onNavigateToRoom: (String) -> Unit,
    onBack: () -> Unit,
    lanLobbyViewModel: LanLobbyViewModel,
    onlineLobbyViewModel: OnlineLobbyViewModel
) {
        val colorScheme = MaterialTheme.colorScheme
        val spacing = GanguTheme.spacing
        // Favorites system
    val favoritesViewModel: FavoritesViewModel = hiltViewModel()
    val authViewModel: AuthViewModel = hiltViewModel()
    val favorites by favoritesViewModel.favorites.collectAsState()
    val currentProfile by authViewModel.currentProfile.collectAsState()
    val isLoading by favoritesViewModel.isLoading.collectAsState()
    val topUpViewModel: TopUpViewModel = hiltViewModel()
    val monetizationViewModel: MonetizationViewModel = hiltViewModel()
    val adTopupsRemaining by topUpViewModel.adTopupsRemaining.collectAsState()
    
    // The group items get these as MutableState objects and write them when Play answers.
    val recreateConflict = remember { mutableStateOf<OnlineLobbyViewModel.FavoriteRoomRecreatedInfo?>(null) }
    // The delegate reads and writes the same state object that is handed to the item content, so a
    // write from an item opens the re-creation dialog below and a write here closes it.
    var recreateInfo by recreateConflict
    val recreateConflictBusy = remember { mutableStateOf(false) }
    // While a join is pending, this flag blocks dismissal and repeated Join taps, and it switches
    // the button label to "Joining...".
    var joinInFlight by recreateConflictBusy
    val recreateConflictErrorState = remember { mutableStateOf<String?>(null) }
    var recreateConflictError by recreateConflictErrorState
    val playErrorMessage = remember { mutableStateOf<String?>(null) }
    var errorMessage by playErrorMessage

    // Keyed on Unit, this runs once each time the screen enters composition. It loads the rewarded
    // ad before the insufficient-coins dialog can call showRewarded.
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
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = spacing.large),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The click sound plays first, then onBack runs.
                IconButton(onClick = {
                    SoundManager.play(SoundEffect.CLICK)
                    onBack()
                }) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back", tint = colorScheme.onBackground)
                }
                Spacer(Modifier.width(spacing.medium))
                Text(
                    text = "Favorite Plays",
                    style = MaterialTheme.typography.headlineSmall,
                    color = colorScheme.onBackground
                )
            }

        // Favorites Section (responsive grid layout)
        val windowSizeClass = LocalWindowSizeClass.current
        // Any width class other than Compact counts as tablet, so both Medium and Expanded widths
        // use the grid.
        val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact
        
        // The grid always has exactly two columns, however wide the screen is.
        val favoriteRoomColumns = GridCells.Fixed(2)

        if (isTablet) {
            LazyVerticalGrid(
                columns = favoriteRoomColumns,
                verticalArrangement = Arrangement.spacedBy(spacing.medium),
                horizontalArrangement = Arrangement.spacedBy(spacing.medium)
            ) {
                // No span is given, so the banner fills one of the two cells, and the first
                // loading card, empty message or favorite sits beside it.
                item {
                    GoldBanner(isGold = currentProfile?.accountType == AccountType.GOLD)
                }
                
                // Loading is checked before emptiness, so an empty list still shows the three
                // placeholders until isLoading turns false.
                if (isLoading) {
                    items(3) { FavoritesLoadingItem(spacing) }
                } else if (favorites.isEmpty()) {
                    item {
                        EmptyFavoritesItem(colorScheme, spacing)
                    }
                } else {
                    // The content builder is created with the favorites, both lobby view models,
                    // navigation and the four shared state holders. It is then called with the
                    // grid item scope and an index from 0 until favorites.size, one call per cell.
                    val itemContent = MyGroupsGridItemContent(
                        favorites, onlineLobbyViewModel, onNavigateToRoom, lanLobbyViewModel, favoritesViewModel,
                        recreateConflict, recreateConflictBusy, recreateConflictErrorState, playErrorMessage,
                    )
                    items(favorites.size) { index -> itemContent(this, index) }
                }
            }
        } else {
            // The compact layout uses the same banner, loading, empty and favorites branches as
            // the grid, but stacks them in one column through the lazy-list item content.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(spacing.medium)
            ) {
                item {
                    GoldBanner(isGold = currentProfile?.accountType == AccountType.GOLD)
                }
                
                if (isLoading) {
                    items(3) { FavoritesLoadingItem(spacing) }
                } else if (favorites.isEmpty()) {
                    item {
                        EmptyFavoritesItem(colorScheme, spacing)
                    }
                } else {
                    val itemContent = MyGroupsLazyItemContent(
                        favorites, onlineLobbyViewModel, onNavigateToRoom, lanLobbyViewModel, favoritesViewModel,
                        recreateConflict, recreateConflictBusy, recreateConflictErrorState, playErrorMessage,
                    )
                    items(favorites.size) { index -> itemContent(this, index) }
                }
            }
        }
    }

        // Show rejoin/join dialog if needed
        recreateInfo?.let { info ->
            val message = if (info.isPublic) {
                "${info.roomName} is already re-created by ${info.creatorName}. You can join that room instead."
            } else {
                "${info.roomName} is already re-created by ${info.creatorName}. Ask the creator for the room link to join this private room."
            }

            // The dialog is shown whenever recreateInfo is non-null, and the message wording
            // depends on isPublic. For example, a private room tells the user to ask the creator
            // for the link, and it offers no Join action.
            GanguDialog(
                title = "Room Already Re-created",
                onDismiss = {
                    if (!joinInFlight) {
                        // A dismissal is ignored while a join is pending. Otherwise, clearing both
                        // the info and any earlier error closes the dialog, so the next conflict
                        // opens without a stale error.
                        recreateInfo = null
                        recreateConflictError = null
                    }
                },
                message = message,
                primaryAction = if (info.isPublic) {
                    // Join first returns early if a join is already pending. It then marks the
                    // join busy, clears any old error and calls joinOnlineRoom with the re-created
                    // room's id. On success it clears the busy flag and the info, then navigates
                    // to the room id passed back. On failure it keeps the dialog open and shows
                    // the error text, or a fallback text if that text is blank.
                    DialogAction(
                        text = if (joinInFlight) "Joining..." else "Join",
                        onClick = {
                            if (joinInFlight) return@DialogAction
                            joinInFlight = true
                            recreateConflictError = null
                            onlineLobbyViewModel.joinOnlineRoom(
                                roomId = info.roomId,
                                onJoined = { roomId ->
                                    joinInFlight = false
                                    recreateInfo = null
                                    onNavigateToRoom(roomId)
                                },
                                onError = { err ->
                                    joinInFlight = false
                                    recreateConflictError = err.ifBlank { "Could not join the active room." }
                                }
                            )
                        }
                    )
                } else {
                    // A private room gets no primary action, so the secondary button, labelled OK,
                    // is its only way out.
                    null
                },
                secondaryAction = DialogAction(
                    text = if (info.isPublic) "Cancel" else "OK",
                    onClick = {
                        if (!joinInFlight) {
                            // This follows the same rule as onDismiss: a tap during a pending join
                            // does nothing.
                            recreateInfo = null
                            recreateConflictError = null
                        }
                    },
                    variant = ButtonVariant.SECONDARY
                ),
                body = if (!recreateConflictError.isNullOrBlank()) {
                    {
                        // The body is attached only when the error is non-blank. The delegated
                        // property cannot be smart-cast, so the elvis fallback is still needed
                        // inside the lambda.
                        Text(
                            text = recreateConflictError ?: "",
                            style = MaterialTheme.typography.bodySmall,
                            color = colorScheme.error
                        )
                    }
                } else {
                    null
                }
            )
        }

        // Only one error dialog shows at a time, and it stays up until its onDismiss sets
        // errorMessage back to null.
        if (!errorMessage.isNullOrBlank()) {
            // A message is routed by a case-insensitive substring match. Any message containing
            // "you need at least" in any casing opens the coin dialog, with the required amount
            // taken from MultiplayerMatchRules.requiredCoinsForBet() and the full message shown as
            // details. Every other message gets the generic dialog.
            if (errorMessage?.contains("You need at least", ignoreCase = true) == true) {
                InsufficientCoinsDialog(
                    requiredCoins = MultiplayerMatchRules.requiredCoinsForBet(),
                    details = errorMessage.orEmpty(),
                    adTopupsRemaining = adTopupsRemaining,
                    onWatchAd = {
                        monetizationViewModel.showRewarded {
                            // The top-up call sits inside showRewarded's callback, so the ad
                            // top-up is requested only when that callback runs, not when the
                            // button is tapped.
                            topUpViewModel.watchAdTopup250()
                        }
                    },
                    onDismiss = { errorMessage = null }
                )
            } else {
                GanguErrorDialog(
                    title = "Unable to open room",
                    message = errorMessage.orEmpty(),
                    onDismiss = { errorMessage = null }
                )
            }
        }
}

/**
 * GroupItem composable - displays a single favorite group with start playing button.
 */
@Composable
fun GroupItem(
    group: FavoriteGroup,
    onPlay: () -> Unit,
    onRemoveFavorite: () -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    // The expanded flag is remembered per composed item and starts collapsed. It resets if the
    // item leaves composition.
    var playersExpanded by remember { mutableStateOf(false) }
    val playerNames = group.playerNames
    // When collapsed, only the first three names are shown. For example, with five players, three
    // names appear and the toggle reads "+2 more".
    val visibleNames = if (playersExpanded) playerNames else playerNames.take(3)
    // With exactly three or fewer names, no toggle is drawn, and visibleNames already holds every
    // name.
    val hasMore = playerNames.size > 3

    GanguCard(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The filled star itself is the remove control. A tap plays the click
                        // sound, then calls onRemoveFavorite.
                        Icon(
                            imageVector = Icons.Filled.Star,
                            contentDescription = "Remove from favorites",
                            modifier = Modifier
                                .size(20.dp)
                                .clickable {
                                    SoundManager.play(SoundEffect.CLICK)
                                    onRemoveFavorite()
                                },
                            tint = colorScheme.tertiary
                        )
                        Spacer(Modifier.width(spacing.small))
                        Text(
                            text = group.name,
                            style = MaterialTheme.typography.titleMedium,
                            color = colorScheme.onBackground
                        )
                    }
                    // The subtitle is built from the grid size and the id. For example, gridSize 4
                    // and id "lan_room9xyzqrst" give "4x4 • LAN • 9XYZQRST".
                    Text(
                        text = "${group.gridSize}x${group.gridSize} • ${favoriteGroupTypeLabel(group.id)} • ${shortFavoriteGroupKey(group.id)}",
                        style = MaterialTheme.typography.labelSmall,
                        color = colorScheme.onSurface.copy(alpha = 0.8f)
                    )
                }
                
                // Play calls onPlay directly. Unlike the star and the expand toggle, this card
                // adds no click sound of its own.
                GanguButton(
                    text = "Play",
                    onClick = onPlay,
                    modifier = Modifier.height(36.dp),
                    variant = ButtonVariant.SECONDARY,
                    icon = Icons.Rounded.PlayArrow
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = spacing.small),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                visibleNames.forEach { name ->
                    Text(
                        text = name,
                        style = MaterialTheme.typography.bodySmall,
                        color = colorScheme.onSurface.copy(alpha = 0.8f)
                    )
                }
                
                // The whole row, icon plus label, is the tap target. Each tap flips between the
                // three-name view and the full list.
                if (hasMore) {
                    Row(
                        modifier = Modifier
                            .clickable { 
                                SoundManager.play(SoundEffect.CLICK)
                                playersExpanded = !playersExpanded 
                            }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Icon(
                            imageVector = if (playersExpanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                            contentDescription = if (playersExpanded) "Show less" else "Show more",
                            modifier = Modifier.size(20.dp),
                            tint = colorScheme.primary
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            text = if (playersExpanded) "Show less" else "+${playerNames.size - 3} more",
                            style = MaterialTheme.typography.labelMedium,
                            color = colorScheme.primary
                        )
                    }
                }
            }
        }
    }
}

/**
 * Longer prefixes are removed before "online_", so "online_private_x" does not lose only "online_"
 * and keep "private_". removePrefix leaves the string unchanged when a prefix does not match.
 * takeLast returns the whole remainder when it has fewer than eight characters, so an empty id
 * yields an empty key.
 */
private fun shortFavoriteGroupKey(id: String): String {
    val normalized = id
        .removePrefix("online_private_")
        .removePrefix("online_public_")
        .removePrefix("online_")
        .removePrefix("lan_")
    return normalized.takeLast(8).uppercase()
}

/**
 * "online_private_" is tested first because those ids also start with "online_". The
 * "online_public_" test can never change the result, since such ids already match "online_". Any
 * other id, empty ones included, is labelled LAN.
 */
private fun favoriteGroupTypeLabel(id: String): String = when {
    id.startsWith("online_private_") -> "Online private"
    id.startsWith("online_") || id.startsWith("online_public_") -> "Online public"
    else -> "LAN"
}

/** The My Groups banner ad; the slot itself hides it for GOLD accounts. */
@Composable
private fun GoldBanner(isGold: Boolean) {
    BannerAdSlot(BannerPlacement.MY_GROUPS, isGold)
}

/**
 * Each placeholder card has two bars: a 20dp-high bar 160dp wide, and a 14dp-high bar with no
 * width passed.
 */
@Composable
private fun FavoritesLoadingItem(spacing: GanguSpacing) {
    GanguCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(spacing.small)) {
            LoadingPlaceholder(height = 20.dp, width = 160.dp)
            LoadingPlaceholder(height = 14.dp)
        }
    }
}

@Composable
private fun EmptyFavoritesItem(colorScheme: ColorScheme, spacing: GanguSpacing) {
    // This fills one list item or grid cell, and its text is centred with extra-large vertical
    // padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = spacing.extraLarge),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("No favorite groups yet", style = MaterialTheme.typography.titleMedium, color = colorScheme.onBackground)
        Spacer(Modifier.height(spacing.small))
        Text(
            "Tap the star in a room to keep it here.",
            style = MaterialTheme.typography.bodyMedium,
            color = colorScheme.onSurface.copy(alpha = 0.7f)
        )
    }
}
