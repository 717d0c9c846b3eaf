/*
 * Draws the multiplayer lobby, with one card for LAN play and one for online play, each of which
 * opens either a create dialog or a join dialog. Dialog visibility, the active flow (LAN or
 * online), form input and join progress are kept in remembered Compose state. The create form
 * receives several of these MutableState holders and writes them itself, while the join dialog is
 * built inline here. Every join path first compares the collected coin balance with
 * MultiplayerMatchRules.requiredCoinsForBet(), and opens the insufficient-coins dialog instead of
 * joining when the balance is lower. LaunchedEffect blocks keyed on showJoinPopup and isLanFlow
 * restart LAN discovery, run a short burst of online room refreshes and join automatically from a
 * pasted link; every successful join ends in navigateToRoomWithSound.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.WifiTethering
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.components.GanguTextField
import com.welrario.gangugu.ui.components.InsufficientCoinsDialog
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The opt-in is needed for the material pull-refresh APIs used by the join dialog. The two lobby
 * view models come from the caller, while the top-up, monetization and store view models are
 * obtained here with hiltViewModel, so they are scoped to the current ViewModelStoreOwner.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CreatingRoomScreen(
    onNavigateToRoom: (roomId: String) -> Unit,
    onBack: () -> Unit,
    lanLobbyViewModel: LanLobbyViewModel,
    onlineLobbyViewModel: OnlineLobbyViewModel
) {
    // Theme values are read once here and also handed to CreatingRoomScreenContent, so the create
    // form uses the same scheme and spacing as the screen.
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    // Plain remember, not rememberSaveable: dialog visibility and typed input reset when the
    // activity is recreated.
    // The create form gets the MutableState objects and writes them itself.
    val showCreatePopupState = remember { mutableStateOf(false) }
    // The delegate and the holder refer to the same state, so when the create form writes
    // showCreatePopupState to close itself, this composable's dialog gate reads the new value.
    var showCreatePopup by showCreatePopupState
    var showJoinPopup by remember { mutableStateOf(false) }
    val isLanFlowState = remember { mutableStateOf(true) }
    var isLanFlow by isLanFlowState
    val roomNameState = remember { mutableStateOf("") }
    var roomName by roomNameState
    val createErrorState = remember { mutableStateOf<String?>(null) }
    var createError by createErrorState
    // The grid size starts at 5 and is only passed to the create form as a MutableState; nothing
    // on this screen reads it.
    val selectedGridSize = remember { mutableStateOf(5) }
    var joinRoomLink by remember { mutableStateOf("") }
    var joinErrorMessage by remember { mutableStateOf<String?>(null) }
    val isPublicRoomState = remember { mutableStateOf(true) }
    val isCreatingRoomState = remember { mutableStateOf(false) }
    var isCreatingRoom by isCreatingRoomState
    // One pending flag covers both online link joins and online list joins. It blocks a second
    // online join while one is running and drives the "Joining room..." row and the "Joining..."
    // button label.
    var isJoiningFromLink by remember { mutableStateOf(false) }
    // Holds the last room id the link effect tried, so a restart with the same parsed id does not
    // retry it. Only the join dialog's dismiss lambda clears it.
    var lastJoinRoomId by remember { mutableStateOf<String?>(null) }
    // The LAN view model exposes only the discovered list, so the searching state is timed locally
    // as a 1500 ms window after each discovery restart.
    var lanRoomsLoading by remember { mutableStateOf(false) }
    val openRooms by onlineLobbyViewModel.openRooms.collectAsState()
    val openRoomsError by onlineLobbyViewModel.openRoomsError.collectAsState()
    val openRoomsLoading by onlineLobbyViewModel.openRoomsLoading.collectAsState()
    val discoveredRooms by lanLobbyViewModel.discoveredRooms.collectAsState()
    val scope = rememberCoroutineScope()

    val topUpViewModel: TopUpViewModel = hiltViewModel()
    val monetizationViewModel: MonetizationViewModel = hiltViewModel()
    val balanceState = topUpViewModel.balance.collectAsState()
    val balance by balanceState
    val adTopupsRemaining by topUpViewModel.adTopupsRemaining.collectAsState()
    val storeViewModel: StoreViewModel = hiltViewModel()
    val storeState = storeViewModel.store.collectAsState()
    val store by storeState
    // This is false while the store is still null, so the online buttons show "Locked" until store
    // data arrives with multiplayerOnline set to true.
    val hasMultiplayerOnline = store?.multiplayerOnline == true
    val showInsufficientDialogState = remember { mutableStateOf(false) }
    var showInsufficientDialog by showInsufficientDialogState
    // One threshold gates every join path here, and is also passed to the create form and the
    // insufficient-coins dialog.
    val multiplayerMinimumCoins = MultiplayerMatchRules.requiredCoinsForBet()

    // Keyed on Unit, so the rewarded ad is loaded once each time the screen enters composition,
    // before onWatchAd in the insufficient-coins dialog can call showRewarded.
    LaunchedEffect(Unit) {
        monetizationViewModel.loadRewarded()
    }

    // The link is parsed again only when joinRoomLink changes. For example,
    // "x/join/online_room1234#top" gives "room1234", and "abc" gives null.
    val joinRoomIdFromLink = remember(joinRoomLink) { parseOnlineRoomIdFromLink(joinRoomLink) }
    // Auto-join from a pasted link. Because the parsed id is a key, typing or pasting text that
    // parses to a new id starts a join without any button. When the balance is too low, no id is
    // recorded, so the next key change checks the balance again.
    LaunchedEffect(showJoinPopup, isLanFlow, joinRoomIdFromLink) {
        if (!isLanFlow && showJoinPopup) {
            // A blank, too short or unparsable link yields null, and the effect ends without doing
            // anything.
            val roomId = joinRoomIdFromLink ?: return@LaunchedEffect
            // The effect skips when a join is pending or the id matches the last attempt. After an
            // error the id stays recorded, so the same link is not retried until the text changes
            // to another id or the dialog is dismissed.
            if (roomId != lastJoinRoomId && !isJoiningFromLink) {
                if (balance < multiplayerMinimumCoins) {
                    showInsufficientDialog = true
                    topUpViewModel.refreshAdRemaining()
                } else {
                    // The id and the pending flag are set before the call, so a restart caused by
                    // recomposition in the meantime sees them and does not start a second join.
                    lastJoinRoomId = roomId
                    isJoiningFromLink = true
                    joinErrorMessage = null
                    // On success the pending flag is cleared, the dialog closed and navigation
                    // started. On error a blank message is replaced by a fixed fallback text.
                    onlineLobbyViewModel.joinOnlineRoom(
                        roomId = roomId,
                        onJoined = {
                            isJoiningFromLink = false
                            showJoinPopup = false
                            navigateToRoomWithSound(onNavigateToRoom, it)
                        },
                        onError = {
                            isJoiningFromLink = false
                            joinErrorMessage = it.ifBlank { "Could not join this online room." }
                        }
                    )
                }
            }
        }
    }

    // While the online join dialog is open, this refreshes once at once and then up to three more
    // times, 1500 ms apart, so at most four calls in about 4.5 seconds. A key change cancels it,
    // and the check inside the loop also stops it early.
    LaunchedEffect(showJoinPopup, isLanFlow) {
        if (!showJoinPopup || isLanFlow) return@LaunchedEffect
        onlineLobbyViewModel.refreshOpenRooms()
        repeat(3) {
            delay(1500)
            if (showJoinPopup && !isLanFlow) {
                onlineLobbyViewModel.refreshOpenRooms()
            } else {
                return@LaunchedEffect
            }
        }
    }

    // Each time the join dialog opens in the LAN flow, discovery is stopped and started again for
    // a fresh scan, and "searching" shows for 1500 ms. In every other state, the loading flag is
    // reset here.
    LaunchedEffect(showJoinPopup, isLanFlow) {
        if (!isLanFlow || !showJoinPopup) {
            lanRoomsLoading = false
            return@LaunchedEffect
        }
        lanRoomsLoading = true
        lanLobbyViewModel.stopLanDiscovery()
        lanLobbyViewModel.startLanDiscovery()
        delay(1500)
        // The flag is cleared only if the dialog is still open in the LAN flow. Otherwise the
        // restarted effect has already reset it through the first branch.
        if (showJoinPopup && isLanFlow) {
            lanRoomsLoading = false
        }
    }

    // Ends the searching state as soon as any room is discovered, without waiting for the 1500 ms
    // timer.
    LaunchedEffect(discoveredRooms, showJoinPopup, isLanFlow) {
        if (showJoinPopup && isLanFlow && discoveredRooms.isNotEmpty()) {
            lanRoomsLoading = false
        }
    }

    // isLanFlow starts true, so discovery starts on first composition. The effect sits inside the
    // condition, so choosing the online flow removes it from composition, and returning to LAN
    // starts discovery again.
    if (isLanFlow) {
        LaunchedEffect(Unit) {
            lanLobbyViewModel.startLanDiscovery()
        }
    }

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
            IconButton(onClick = {
                SoundManager.play(SoundEffect.CLICK)
                onBack()
            }) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back", tint = colorScheme.onBackground)
            }
            Spacer(Modifier.width(spacing.medium))
            Text("Multiplayer", color = colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The empty onClick leaves the card itself inert; only the buttons inside it act.
            GanguCard(
                onClick = {},
                modifier = Modifier.fillMaxWidth(),
                containerColor = colorScheme.secondary.copy(alpha = 0.2f)
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Icon(Icons.Rounded.WifiTethering, contentDescription = null, modifier = Modifier.size(48.dp), tint = colorScheme.secondary)
                    Text("Local LAN", color = colorScheme.onBackground, style = MaterialTheme.typography.titleLarge)
                    Text("Play with friends on same Wi-Fi", color = colorScheme.onSurface.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
                    Spacer(modifier = Modifier.height(spacing.medium))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(spacing.small),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The flow is set before the dialog opens, so the create form reads
                        // isLanFlowState as true.
                        GanguButton(
                            text = "Create Room",
                            onClick = {
                                isLanFlow = true
                                showCreatePopup = true
                            },
                            modifier = Modifier.height(40.dp)
                        )
                        // Discovery is started directly here as well; once showJoinPopup changes,
                        // the join-dialog effect stops it and starts it again.
                        GanguButton(
                            text = "Join Room",
                            onClick = {
                                isLanFlow = true
                                showJoinPopup = true
                                lanLobbyViewModel.startLanDiscovery()
                            },
                            modifier = Modifier.height(40.dp),
                            variant = ButtonVariant.SECONDARY
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(spacing.large))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                Text("OR", color = colorScheme.onSurface.copy(alpha = 0.8f), style = MaterialTheme.typography.labelLarge)
            }
            Spacer(modifier = Modifier.height(spacing.large))
            GanguCard(
                onClick = {},
                modifier = Modifier.fillMaxWidth(),
                containerColor = colorScheme.tertiary.copy(alpha = 0.2f)
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Icon(Icons.Rounded.Public, contentDescription = null, modifier = Modifier.size(48.dp), tint = colorScheme.tertiary)
                    Text("Online Game", color = colorScheme.onBackground, style = MaterialTheme.typography.titleLarge)
                    Text(
                        if (hasMultiplayerOnline) "Create room to play globally" else "Locked until purchased in Store",
                        color = colorScheme.onSurface.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(modifier = Modifier.height(spacing.medium))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(spacing.small),
                        verticalAlignment = Alignment.Top
                    ) {
                        // When the feature is locked, the button label and variant change, but
                        // clicks are still accepted and simply do nothing.
                        GanguButton(
                            text = if (hasMultiplayerOnline) "Create Room" else "Locked",
                            onClick = {
                                if (hasMultiplayerOnline) {
                                    isLanFlow = false
                                    showCreatePopup = true
                                }
                            },
                            modifier = Modifier.height(40.dp)
                        )
                        GanguButton(
                            text = if (hasMultiplayerOnline) "Join Room" else "Locked",
                            onClick = {
                                if (hasMultiplayerOnline) {
                                    isLanFlow = false
                                    showJoinPopup = true
                                    // This refresh and the first refresh of the online burst
                                    // effect both run when the dialog opens, so two calls are made
                                    // close together.
                                    onlineLobbyViewModel.refreshOpenRooms()
                                }
                            },
                            modifier = Modifier.height(40.dp),
                            variant = if (hasMultiplayerOnline) ButtonVariant.SECONDARY else ButtonVariant.GHOST
                        )
                    }
                }
            }
        }
    }

    // Dismissing clears the name, the error and the creating flag. The grid size, the public flag
    // and the flow keep their values, so reopening the dialog keeps those choices.
    if (showCreatePopup) {
        GanguDialog(
            "Create Room",
            {
                showCreatePopup = false
                roomName = ""
                createError = null
                isCreatingRoom = false
            }
        ) {
            // State holders are passed instead of values, so the form reads the latest balance and
            // store data. It can also close this dialog and raise the insufficient-coins dialog by
            // writing the shared states.
            CreatingRoomScreenContent(
                spacing = spacing,
                colorScheme = colorScheme,
                balance = balanceState,
                multiplayerMinimumCoins = multiplayerMinimumCoins,
                topUpViewModel = topUpViewModel,
                lanLobbyViewModel = lanLobbyViewModel,
                onNavigateToRoom = onNavigateToRoom,
                onlineLobbyViewModel = onlineLobbyViewModel,
                roomName = roomNameState,
                roomNameError = createErrorState,
                storeData = storeState,
                selectedGridSize = selectedGridSize,
                isLanFlow = isLanFlowState,
                isPublicRoom = isPublicRoomState,
                isCreatingRoom = isCreatingRoomState,
                showInsufficientDialog = showInsufficientDialogState,
                showCreatePopup = showCreatePopupState
            )
        }
    }

    // The dismiss lambda resets every join-related state and stops LAN discovery. The Cancel
    // button below only hides the dialog and stops discovery, so the link text, the error and
    // lastJoinRoomId survive a Cancel.
    if (showJoinPopup) {
        GanguDialog(
            "Join Room",
            {
                showJoinPopup = false
                joinErrorMessage = null
                joinRoomLink = ""
                lastJoinRoomId = null
                isJoiningFromLink = false
                onlineLobbyViewModel.clearOpenRoomsError()
                if (isLanFlow) {
                    lanLobbyViewModel.stopLanDiscovery()
                }
            }
        ) {
            // The link field and its progress row exist only in the online flow; LAN rooms can
            // only be joined from the discovered list.
            if (!isLanFlow) {
                GanguTextField(joinRoomLink, { joinRoomLink = it }, "Paste Room Link")
                if (isJoiningFromLink) {
                    Spacer(modifier = Modifier.height(spacing.small))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(spacing.small),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = colorScheme.primary,
                            strokeWidth = 2.dp
                        )
                        Text("Joining room...", color = colorScheme.onSurface.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)
                    }
                }
                Spacer(modifier = Modifier.height(spacing.medium))
            }
            Text(
                if (isLanFlow) "Available Rooms" else "Public Rooms",
                color = colorScheme.onSurface.copy(alpha = 0.8f),
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(modifier = Modifier.height(spacing.small))
            // One pull-refresh state serves both flows. Its refreshing flag comes from the local
            // LAN timer or from the online view model's loading flow.
            val refreshing = if (isLanFlow) lanRoomsLoading else openRoomsLoading
            val pullRefreshState = rememberPullRefreshState(
                refreshing = refreshing,
                onRefresh = {
                    if (isLanFlow) {
                        lanRoomsLoading = true
                        scope.launch {
                            lanLobbyViewModel.stopLanDiscovery()
                            lanLobbyViewModel.startLanDiscovery()
                            delay(1500)
                            if (showJoinPopup && isLanFlow) {
                                lanRoomsLoading = false
                            }
                        }
                    } else {
                        onlineLobbyViewModel.refreshOpenRooms()
                    }
                }
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .pullRefresh(pullRefreshState)
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(spacing.small)
                ) {
                    // "Searching" shows only while loading with no rooms, and "No rooms found"
                    // only after loading ends empty. Any discovered rooms are listed below either
                    // status.
                    if (isLanFlow) {
                        if (lanRoomsLoading && discoveredRooms.isEmpty()) {
                            item {
                                Text("Searching for rooms...", color = colorScheme.onSurface.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
                            }
                        } else if (discoveredRooms.isEmpty()) {
                            item {
                                Text(
                                    "No rooms found",
                                    modifier = Modifier.padding(vertical = spacing.medium),
                                    color = colorScheme.onSurface.copy(alpha = 0.8f),
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                        items(discoveredRooms) { room ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(room.roomName, color = colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
                                GanguButton(
                                    text = "Join",
                                    onClick = {
                                        if (balance < multiplayerMinimumCoins) {
                                            showInsufficientDialog = true
                                            topUpViewModel.refreshAdRemaining()
                                            return@GanguButton
                                        }
                                        joinErrorMessage = null
                                        lanLobbyViewModel.joinDiscoveredRoom(
                                            room,
                                            { roomId ->
                                                showJoinPopup = false
                                                navigateToRoomWithSound(onNavigateToRoom, roomId)
                                            },
                                            { message -> joinErrorMessage = message }
                                        )
                                    },
                                    variant = ButtonVariant.SECONDARY
                                )
                            }
                        }
                    } else {
                        // At most one status line is shown, checked in this order: error, then
                        // loading, then empty. Rooms are still listed below even when an error is
                        // shown.
                        if (openRoomsError != null) {
                            item {
                                Text(
                                    openRoomsError ?: "",
                                    modifier = Modifier.padding(vertical = spacing.medium),
                                    color = colorScheme.error,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        } else if (openRoomsLoading) {
                            item {
                                Text("Loading rooms...", color = colorScheme.onSurface.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
                            }
                        } else if (openRooms.isEmpty()) {
                            item {
                                Text(
                                    "No public rooms found",
                                    modifier = Modifier.padding(vertical = spacing.medium),
                                    color = colorScheme.onSurface.copy(alpha = 0.8f),
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                        // Only rooms whose isPublic flag is true get a row with a Join button.
                        items(openRooms.filter { it.isPublic }) { room ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(room.roomName, color = colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
                                GanguButton(
                                    text = if (isJoiningFromLink) "Joining..." else "Join",
                                    onClick = {
                                        if (isJoiningFromLink) return@GanguButton
                                        if (balance < multiplayerMinimumCoins) {
                                            showInsufficientDialog = true
                                            topUpViewModel.refreshAdRemaining()
                                            return@GanguButton
                                        }
                                        joinErrorMessage = null
                                        isJoiningFromLink = true
                                        onlineLobbyViewModel.joinOnlineRoom(
                                            roomId = room.roomId,
                                            onJoined = {
                                                isJoiningFromLink = false
                                                showJoinPopup = false
                                                navigateToRoomWithSound(onNavigateToRoom, it)
                                            },
                                            onError = {
                                                isJoiningFromLink = false
                                                joinErrorMessage = it.ifBlank { "Could not join this online room." }
                                            }
                                        )
                                    },
                                    variant = ButtonVariant.SECONDARY
                                )
                            }
                        }
                    }
                }
                // The indicator is placed after the list inside the Box, so it is drawn over the
                // top of the list.
                PullRefreshIndicator(
                    refreshing = refreshing,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentColor = colorScheme.primary
                )
            }
            // Join errors from all three join paths end up in this single line under the list.
            if (joinErrorMessage != null) {
                Spacer(modifier = Modifier.height(spacing.small))
                Text(joinErrorMessage ?: "", color = colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(modifier = Modifier.height(spacing.large))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                // Cancel does less than the dialog's dismiss lambda; see the dismiss handling
                // above for what stays set.
                GanguButton(
                    text = "Cancel",
                    onClick = {
                        showJoinPopup = false
                        if (isLanFlow) {
                            lanLobbyViewModel.stopLanDiscovery()
                        }
                    },
                    modifier = Modifier.width(160.dp),
                    variant = ButtonVariant.GHOST
                )
            }
        }
    }

    // onWatchAd passes showRewarded a callback that calls watchAdTopup250. The dialog stays open
    // until onDismiss clears the flag.
    if (showInsufficientDialog) {
        InsufficientCoinsDialog(
            multiplayerMinimumCoins,
            "You need at least $multiplayerMinimumCoins coins to join multiplayer.",
            adTopupsRemaining,
            onWatchAd = {
                monetizationViewModel.showRewarded {
                    topUpViewModel.watchAdTopup250()
                }
            },
            onDismiss = { showInsufficientDialog = false }
        )
    }
}

// Accepts a bare room id, an "online_" prefixed id or a link containing "join/<id>".
private fun parseOnlineRoomIdFromLink(input: String): String? {
    // Leading and trailing whitespace is ignored, and blank input gives null.
    val value = input.trim()
    if (value.isBlank()) return null

    // Only the text before the first space is used; for example, "online_ab12 please join" becomes
    // "online_ab12", which then gives "ab12".
    val token = value.split(" ").firstOrNull()?.trim() ?: return null
    // The prefixed form returns the rest of the token, and a bare "online_" gives null.
    if (token.startsWith("online_")) {
        return token.removePrefix("online_").ifBlank { null }
    }

    // The pattern may appear anywhere in the token, and the id stops at the first '?', '#' or '/'.
    // A new Regex is built on every call.
    val match = Regex("join/([^?#/]+)").find(token)
    if (match != null) {
        // Group 1 is not optional in the pattern, so a match always carries it; any "online_"
        // prefix inside the link is removed as well.
        val parsed = match.groupValues.getOrNull(1) ?: return null
        return parsed.removePrefix("online_").ifBlank { null }
    }

    // Any other token of at least 8 characters is returned unchanged as a bare id, so "abcdefgh"
    // is accepted and "abc" gives null.
    if (token.length >= 8) return token
    return null
}

/**
 * The MATCH_FOUND sound is played first, and then the navigation callback is called. Successful
 * online link joins, online list joins and LAN joins all go through here.
 */
internal fun navigateToRoomWithSound(onNavigateToRoom: (String) -> Unit, roomId: String) {
    SoundManager.play(SoundEffect.MATCH_FOUND)
    onNavigateToRoom(roomId)
}
