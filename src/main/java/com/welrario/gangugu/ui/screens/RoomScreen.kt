/*
 * Renders the waiting room that players see before a match, and works out from the prefix of
 * roomId whether the room is LAN ("lan_"), online ("online_") or a plain local room. For LAN and
 * online rooms, the room, the players and the local player id come from the matching lobby view
 * model's flows. Otherwise the players come from local state. A chain of LaunchedEffects watches
 * the room phase to navigate into the game, to go back when the room vanishes or closes, and to
 * remove the local player whose balance drops below the bet tier minimum. These effects coordinate
 * through the shared flags isLeavingRoom, isNavigatingToGame and onlineMatchLifecycleStarted, so
 * that one transition does not trigger two navigations. PlayerItem draws each player card with the
 * estimated win and the bet tier picker, and the private helpers at the end derive the favorite
 * group ids and the performance keys.
 */
package com.welrario.gangugu.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.R
import com.welrario.gangugu.core.model.RoomPerformanceStore
import com.welrario.gangugu.domain.economy.EconomyEngine
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.multiplayer.lan.RankEntry
import com.welrario.gangugu.multiplayer.online.OnlineGamePhase
import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.favorites.FavoritesViewModel
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.BabiAmount
import com.welrario.gangugu.ui.components.BabiAmountStyle
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.DialogAction
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.components.GanguConfirmDialog
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.components.InsufficientCoinsDialog
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.roundToLong

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun RoomScreen(
    roomId: String,
    onNavigateToGame: (String) -> Unit,
    onBack: () -> Unit,
    lanLobbyViewModel: LanLobbyViewModel? = null,
    onlineLobbyViewModel: OnlineLobbyViewModel? = null
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    val context = LocalContext.current
    // Remembered so the same host survives recomposition; the SnackbarHost at the bottom of the
    // main column displays what the Room Code card posts to it.
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    val favoritesViewModel: FavoritesViewModel = hiltViewModel()
    // Collected so the star icons in the top row can test membership by comparing each favorite
    // group id against the id derived for this room.
    val favoriteGroups by favoritesViewModel.favorites.collectAsState()

    // A roomId matching neither prefix falls through to the local-room branches everywhere below:
    // players come from localPlayers, back navigation skips the confirmation dialog, and the
    // balance check is skipped.
    val isLanRoom = roomId.startsWith("lan_")
    val isOnlineRoom = roomId.startsWith("online_")

    // Set just before onNavigateToGame is called and cleared by the phase-watching effect once the
    // room leaves FILLING/PLAYING, so a single game phase produces one navigation instead of one
    // per recomposition.
    var isNavigatingToGame by remember { mutableStateOf(false) }
    // Track if we're in the process of leaving the room (to prevent navigation)
    var isLeavingRoom by remember { mutableStateOf(false) }
    // Only ever rendered for LAN or online rooms; the condition on the dialog below ignores it for
    // local rooms.
    var showLeaveDialog by remember { mutableStateOf(false) }
    // Becomes true once the online room reaches FILLING, PLAYING or FINISHED (or when this screen
    // navigates to the game) and false again in LOBBY; while true, a null or closed online room no
    // longer sends the user back.
    var onlineMatchLifecycleStarted by remember { mutableStateOf(false) }

    // For LAN/online multiplayer rooms, ask before leaving; other rooms go straight back
    BackHandler {
        if (!isLanRoom && !isOnlineRoom) {
            onBack()
        } else {
            showLeaveDialog = true
        }
    }

    val authViewModel: AuthViewModel = hiltViewModel()
    val currentProfile by authViewModel.currentProfile.collectAsState()
    val accountType = currentProfile?.accountType.let { AccountType.GOLD }

    // Read room state - support both LAN and Online modes
    val lanRoomState by if (isLanRoom && lanLobbyViewModel != null) {
        lanLobbyViewModel.roomState.collectAsState()
    } else {
        // Fallback when this is not a LAN room or no view model was passed: a remembered state
        // holding null, so the `by` delegate has a State in both branches and the rest of the
        // screen treats the LAN room as absent.
        remember { mutableStateOf<LanRoomState?>(null) }
    }

    val onlineRoomState by if (isOnlineRoom && onlineLobbyViewModel != null) {
        onlineLobbyViewModel.roomState.collectAsState()
    } else {
        // Same null fallback for online state; with it the online-specific effects below see a
        // null room and do nothing.
        remember { mutableStateOf<OnlineLobbyViewModel.OnlineLobbyState?>(null) }
    }
    val onlineRoomError by if (isOnlineRoom && onlineLobbyViewModel != null) {
        // Error text from online room operations; any non-blank value opens the "Online match
        // blocked" dialog further down.
        onlineLobbyViewModel.roomOperationError.collectAsState()
    } else {
        remember { mutableStateOf<String?>(null) }
    }

    // Delegated properties cannot be smart-cast, so the states are copied into plain vals; the
    // null checks in the branches below then let the code use the players and phase directly.
    val currentLanState = lanRoomState
    val currentOnlineState = onlineRoomState
    // Can be null even while currentOnlineState is non-null, so every use of room checks it
    // separately.
    val room = currentOnlineState?.room

    // True once our join write has been acknowledged by the server (not just in local cache).
    val onlineRoomCommitted = currentOnlineState != null && !currentOnlineState.roomHasPendingWrites

    val localPlayerId by if (isLanRoom && lanLobbyViewModel != null) {
        // Whichever lobby view model matches the room kind supplies the local id; for local rooms
        // it stays null, which disables the balance check and makes the ready button fall back to
        // the first matching player.
        lanLobbyViewModel.localPlayerId.collectAsState()
    } else if (isOnlineRoom && onlineLobbyViewModel != null) {
        onlineLobbyViewModel.localPlayerId.collectAsState()
    } else {
        remember { mutableStateOf<String?>(null) }
    }

    // Check if returning from play again (to prevent navigation conflicts)
    val returningFromPlayAgain by if (lanLobbyViewModel != null) {
        // Read from the LAN view model whenever one is passed, regardless of room kind; only the
        // LAN navigation and room-disappeared checks consult it.
        lanLobbyViewModel.returningFromPlayAgain.collectAsState()
    } else {
        remember { mutableStateOf(false) }
    }

    // BABI coin store
    val storeViewModel: StoreViewModel = hiltViewModel()
    // The store's manualGrid flag decides whether the Manual Grid Filling switch is enabled.
    val store by storeViewModel.store.collectAsState()

    val topUpViewModel: TopUpViewModel = hiltViewModel()
    val monetizationViewModel: MonetizationViewModel = hiltViewModel()
    val balance by topUpViewModel.balance.collectAsState()
    // The balance check waits for this, so a balance that has not loaded yet cannot eject the
    // player.
    val balanceLoaded by topUpViewModel.balanceLoaded.collectAsState()
    // Passed to InsufficientCoinsDialog to limit its watch-ad option.
    val adTopupsRemaining by topUpViewModel.adTopupsRemaining.collectAsState()

    // These dialog fields are keyed on roomId, so switching to another room id starts with no
    // pending dialog. The dialog itself is shown whenever insufficientCoinsMessage is non-blank.
    var insufficientCoinsRequired by remember(roomId) { mutableStateOf(0L) }
    var insufficientCoinsMessage by remember(roomId) { mutableStateOf<String?>(null) }
    var insufficientDismissText by remember(roomId) { mutableStateOf("Cancel") }
    var navigateBackAfterInsufficientDismiss by remember(roomId) { mutableStateOf(false) }
    // One-shot guard: once the balance rule has removed the player from this roomId, the effect
    // below returns early on every later re-run.
    var handledRoomBalanceViolation by remember(roomId) { mutableStateOf(false) }

    // Sets all four fields at once. Because visibility depends on the message being non-blank, a
    // call without customMessage would show nothing; every call in this screen supplies one.
    fun showInsufficientCoinsDialog(
        required: Long,
        customMessage: String? = null,
        dismissText: String = "Cancel",
        navigateBackAfterDismiss: Boolean = false,
    ) {
        insufficientCoinsRequired = required
        insufficientCoinsMessage = customMessage
        insufficientDismissText = dismissText
        navigateBackAfterInsufficientDismiss = navigateBackAfterDismiss
    }

    // Keyed on Unit, so the rewarded ad is requested once when the screen enters composition,
    // ready for the dialog's watch-ad action.
    LaunchedEffect(Unit) { monetizationViewModel.loadRewarded() }

    // Players of rooms that are neither LAN nor online
    var localPlayers by remember { mutableStateOf(emptyList<Player>()) }

    // Map room players to UI Player model - support both LAN and Online modes
    val players = if (isLanRoom && currentLanState != null) {
        // Both branches convert the network player types into the shared Player shape used by
        // PlayerItem and the ready button, renaming online fields such as playerId and
        // displayName.
        currentLanState.players.map { lanPlayer ->
            Player(
                id = lanPlayer.id,
                name = lanPlayer.name,
                isReady = lanPlayer.isReady,
                isPremium = lanPlayer.isPremium,
                isHost = lanPlayer.isHost,
                bet = lanPlayer.bet,
                isManualGridEnabled = lanPlayer.isManualGridEnabled,
                isGridFilled = lanPlayer.isGridFilled
            )
        }
    } else if (isOnlineRoom && currentOnlineState != null) {
        currentOnlineState.players.map { onlinePlayer ->
            Player(
                id = onlinePlayer.playerId,
                name = onlinePlayer.displayName,
                isReady = onlinePlayer.isReady,
                isPremium = onlinePlayer.isPremium,
                isHost = onlinePlayer.isHost,
                bet = onlinePlayer.bet,
                isManualGridEnabled = onlinePlayer.manualGridEnabled,
                isGridFilled = onlinePlayer.gridFilled
            )
        }
    } else {
        // Starts empty and only the local ready toggle below replaces it, so a local room shows
        // whatever players that toggle produces.
        localPlayers
    }

    // Looks up the local player's bet in the live room and asks MultiplayerMatchRules for its
    // minimum; if no local player is found yet, the no-argument requiredCoinsForBet() default
    // applies instead of null.
    val localRequiredCoins = when {
        isLanRoom && currentLanState != null && localPlayerId != null ->
            currentLanState.players.firstOrNull { it.id == localPlayerId }
                ?.let { MultiplayerMatchRules.requiredCoinsForBet(it.bet) }
        isOnlineRoom && currentOnlineState != null && localPlayerId != null ->
            currentOnlineState.players.firstOrNull { it.playerId == localPlayerId }
                ?.let { MultiplayerMatchRules.requiredCoinsForBet(it.bet) }
        else -> null
    } ?: MultiplayerMatchRules.requiredCoinsForBet()

    // The balance rule applies only in LOBBY, COUNTDOWN and FINISHED; during FILLING and PLAYING,
    // and for local rooms, this is false, so a low balance never removes a player mid-match.
    val shouldAutoRemoveForBalance = when {
        isLanRoom && currentLanState != null ->
            currentLanState.phase in setOf(
                LanGamePhase.LOBBY,
                LanGamePhase.COUNTDOWN,
                LanGamePhase.FINISHED,
            )
        isOnlineRoom && room != null ->
            room.phase in setOf(
                OnlineGamePhase.LOBBY,
                OnlineGamePhase.COUNTDOWN,
                OnlineGamePhase.FINISHED,
            )
        else -> false
    }

    // Multiplayer requires balance at or above the active bet tier's minimum while in LOBBY, COUNTDOWN or FINISHED.
    LaunchedEffect(
        roomId,
        balance,
        localRequiredCoins,
        shouldAutoRemoveForBalance,
        currentLanState?.phase,
        currentOnlineState?.room?.phase,
        currentLanState?.players,
        currentOnlineState?.players,
        localPlayerId,
    ) {
        // Every condition must pass before removal: multiplayer room, not already handled, not
        // already leaving, known local player, loaded balance, a phase where the rule applies, and
        // a balance below the requirement. For example, balance 40 against a required 50 in LOBBY
        // removes the player, while 50 against 50 does not.
        if ((!isLanRoom && !isOnlineRoom) ||
            handledRoomBalanceViolation ||
            isLeavingRoom ||
            localPlayerId == null ||
            !balanceLoaded ||
            !shouldAutoRemoveForBalance ||
            balance >= localRequiredCoins
        ) return@LaunchedEffect
        // Both flags are set before leaving so the room-disappeared checks do not also call onBack
        // when the room state goes null; going back instead happens when the dialog is dismissed,
        // through navigateBackAfterDismiss.
        handledRoomBalanceViolation = true
        isLeavingRoom = true
        if (isLanRoom) {
            lanLobbyViewModel?.leaveRoom()
        } else if (isOnlineRoom) {
            onlineLobbyViewModel?.leaveRoom()
        }
        // Picks the wording by comparing the required amount with the default minimum: anything
        // above it is blamed on the chosen bet tier, otherwise on the general multiplayer minimum.
        val message = if (localRequiredCoins > MultiplayerMatchRules.requiredCoinsForBet()) {
            "You need at least $localRequiredCoins coins for your selected bet tier. You were removed from the room."
        } else {
            "You need at least $localRequiredCoins coins to stay in multiplayer. You were removed from the room."
        }
        showInsufficientCoinsDialog(
            required = localRequiredCoins,
            customMessage = message,
            dismissText = "OK",
            navigateBackAfterDismiss = true,
        )
    }

    // LAN rooms show a countdown only in the COUNTDOWN phase, while online rooms rely on the
    // room's countdownActive flag instead. A non-null value replaces the ready button with the
    // countdown and makes bets read-only.
    val countdownRemaining: Int? = if (isLanRoom && currentLanState?.phase == LanGamePhase.COUNTDOWN) {
        currentLanState?.countdownRemaining
    } else if (isOnlineRoom && currentOnlineState != null) {
        if (currentOnlineState.room?.countdownActive == true) {
            currentOnlineState.room?.countdownRemaining
        } else {
            null
        }
    } else {
        null
    }

    // True only for LAN or online rooms and cleared as soon as either room state is non-null;
    // nothing in this screen sets it back to true.
    var isInitializing by remember { mutableStateOf(isLanRoom || isOnlineRoom) }
    LaunchedEffect(currentLanState, currentOnlineState) {
        if (currentLanState != null || currentOnlineState != null) {
            isInitializing = false
        }
    }

    // Room disappeared after loading - go back
    if (isLanRoom && currentLanState == null && !isInitializing && lanLobbyViewModel != null &&
        !isLeavingRoom && !returningFromPlayAgain
    ) {
        // Runs once when the LAN room goes null after loading. Setting isLeavingRoom first makes
        // the condition false on the next recomposition, and the returningFromPlayAgain guard
        // tolerates the brief null state during a Play Again reset.
        LaunchedEffect(Unit) {
            isLeavingRoom = true
            onBack()
        }
    }
    // The online version also holds off while navigating to the game or once the match lifecycle
    // has started, because the room state can drop out while the game screen takes over.
    if (isOnlineRoom && currentOnlineState == null && !isInitializing && onlineLobbyViewModel != null &&
        !isLeavingRoom && !isNavigatingToGame && !onlineMatchLifecycleStarted
    ) {
        LaunchedEffect(Unit) {
            isLeavingRoom = true
            onBack()
        }
    }

    // Keeps onlineMatchLifecycleStarted in step with the room phase; COUNTDOWN and any other phase
    // leave it unchanged.
    LaunchedEffect(currentOnlineState?.room?.phase) {
        when (currentOnlineState?.room?.phase) {
            OnlineGamePhase.FILLING, OnlineGamePhase.PLAYING, OnlineGamePhase.FINISHED -> {
                onlineMatchLifecycleStarted = true
            }
            OnlineGamePhase.LOBBY -> {
                onlineMatchLifecycleStarted = false
            }
            else -> {}
        }
    }

    // Online room closed while still in the lobby - leave and go back
    LaunchedEffect(
        currentOnlineState?.room?.isOpen,
        currentOnlineState?.room?.closedAt,
        currentOnlineState?.room?.phase,
        isNavigatingToGame,
        onlineMatchLifecycleStarted,
    ) {
        // A room closed while still in LOBBY means the match will not start, so the screen leaves
        // and goes back. A room that closes after the match lifecycle started is left alone.
        if (isOnlineRoom) {
            val onlineRoom = currentOnlineState?.room
            if (onlineRoom != null && !onlineRoom.isOpen) {
                if (currentOnlineState?.room?.phase == OnlineGamePhase.LOBBY &&
                    !isLeavingRoom && !isNavigatingToGame && !onlineMatchLifecycleStarted
                ) {
                    isLeavingRoom = true
                    onlineLobbyViewModel?.leaveRoom()
                    onBack()
                }
            }
        }
    }

    // Re-arms navigation: once the phase is no longer a game phase, isNavigatingToGame is cleared
    // so the next FILLING/PLAYING phase can navigate again. For online rooms, a phase whose write
    // is still pending also counts as not ready.
    LaunchedEffect(currentLanState?.phase, currentOnlineState?.room?.phase) {
        val lanPhasePlaying = currentLanState?.phase == LanGamePhase.FILLING ||
            currentLanState?.phase == LanGamePhase.PLAYING
        val onlineRoom = currentOnlineState?.room
        val onlineRoomReadyForGame =
            onlineRoomCommitted && (
                onlineRoom?.phase == OnlineGamePhase.FILLING || onlineRoom?.phase == OnlineGamePhase.PLAYING
            )

        if (isLanRoom && currentLanState != null && !lanPhasePlaying) {
            isNavigatingToGame = false
        } else if (isOnlineRoom && onlineRoom != null && !onlineRoomReadyForGame) {
            isNavigatingToGame = false
        }
    }

    // Check if game has been reset (returning from Play Again) - clear the flag
    LaunchedEffect(currentLanState?.phase, returningFromPlayAgain) {
        // Clears the Play Again flag once the LAN room is back in LOBBY or FINISHED, which lets
        // the room-disappeared and navigation checks work normally again.
        if (returningFromPlayAgain) {
            val roomPhase = currentLanState?.phase
            // When room phase changes back to LOBBY or FINISHED, game was reset
            if (roomPhase == LanGamePhase.LOBBY || roomPhase == LanGamePhase.FINISHED) {
                lanLobbyViewModel?.clearReturningFromPlayAgain()
            }
        }
    }

    LaunchedEffect(currentLanState?.phase, returningFromPlayAgain, isNavigatingToGame) {
        if (isLanRoom) {
            val lanPhase = currentLanState?.phase
            // Only FILLING and PLAYING lead into the game; every other LAN phase returns here.
            if (lanPhase != LanGamePhase.FILLING && lanPhase != LanGamePhase.PLAYING) return@LaunchedEffect
            // Navigation is skipped while already navigating and while returning from Play Again,
            // so coming back to the room during a reset does not bounce the user straight into the
            // old match.
            if (!isNavigatingToGame && !returningFromPlayAgain) {
                isNavigatingToGame = true
                // The route is "match_" + roomId + "_" + current milliseconds, so each start gets
                // a distinct match id, e.g. "match_lan_x_<millis>".
                onNavigateToGame("match_${roomId}_${System.currentTimeMillis()}")
            }
        }
    }

    LaunchedEffect(
        currentOnlineState?.room?.phase,
        currentOnlineState?.room?.gameStarted,
        currentOnlineState?.room?.countdownActive,
        currentOnlineState?.roomHasPendingWrites,
        isNavigatingToGame,
    ) {
        val onlineRoom = currentOnlineState?.room
        // Requires the server to have acknowledged the room (no pending writes) as well as a game
        // phase, so a FILLING phase seen only in the local cache does not start the game.
        val onlineRoomReadyForGame = onlineRoom != null && onlineRoomCommitted &&
            (onlineRoom.phase == OnlineGamePhase.FILLING || onlineRoom.phase == OnlineGamePhase.PLAYING)
        if (isOnlineRoom && onlineRoomReadyForGame && !isNavigatingToGame) {
            // Marked before navigating so that, if the online room state goes null while the game
            // screen loads, the room-disappeared check does not send the user back.
            onlineMatchLifecycleStarted = true
            isNavigatingToGame = true
            onNavigateToGame("match_${roomId}_${System.currentTimeMillis()}")
        }
    }

    // While the first room state is loading, only a spinner and a Cancel button are drawn, and the
    // composable returns early.
    if (isInitializing) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorScheme.background),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = colorScheme.primary)
                Spacer(modifier = Modifier.height(spacing.medium))
                Text(
                    text = if (isLanRoom) "Connecting to LAN Room..." else "Connecting to Room...",
                    color = colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(spacing.large))
                // Cancel leaves through the matching view model before going back, and sets
                // isLeavingRoom so no other effect also navigates.
                GanguButton(
                    text = "Cancel",
                    onClick = {
                        isLeavingRoom = true
                        if (isLanRoom) {
                            lanLobbyViewModel?.leaveRoom()
                        } else if (isOnlineRoom) {
                            onlineLobbyViewModel?.leaveRoom()
                        }
                        onBack()
                    },
                    variant = ButtonVariant.GHOST,
                    fullWidth = false
                )
            }
        }
        // Give the room state 8 seconds to load before giving up
        LaunchedEffect(Unit) {
            // This effect leaves composition and is cancelled as soon as isInitializing turns
            // false, so the timeout only acts when no room state has arrived after 8000 ms.
            delay(8000L)
            if (isLanRoom && currentLanState == null) {
                lanLobbyViewModel?.leaveRoom()
                onBack()
            } else if (isOnlineRoom && currentOnlineState == null &&
                !isNavigatingToGame && !onlineMatchLifecycleStarted
            ) {
                onlineLobbyViewModel?.leaveRoom()
                onBack()
            }
        }
        // Stops here so the main room layout is not composed underneath the loading screen.
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background)
            .padding(spacing.large)
    ) {
        // Top row with back button, room name, and waiting text
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = spacing.large),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back button
            IconButton(onClick = {
                SoundManager.play(SoundEffect.CLICK)
                if (!isLanRoom && !isOnlineRoom) {
                    // Local rooms go straight back; multiplayer rooms open the leave confirmation
                    // instead, matching the system back handler.
                    onBack()
                } else {
                    showLeaveDialog = true
                }
            }) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Back",
                    tint = colorScheme.onBackground
                )
            }

            Spacer(modifier = Modifier.width(spacing.medium))

            // Room name and waiting text
            Column {
                // Shows the LAN room name if present, otherwise the online room name, and
                // otherwise falls back to the raw roomId.
                Text(
                    text = "Room: ${currentLanState?.roomName ?: currentOnlineState?.room?.roomName ?: roomId}",
                    color = colorScheme.onBackground,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    text = "Waiting for players...",
                    color = colorScheme.onSurface.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Spacer(modifier = Modifier.weight(1f))

            // The current balance is shown in a pill; it is the same value the bet and ready
            // checks compare against.
            BabiAmount(
                amount = balance,
                style = BabiAmountStyle.Inline,
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(colorScheme.secondary.copy(alpha = 0.12f))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )

            Spacer(modifier = Modifier.width(spacing.medium))

            if (isLanRoom && currentLanState != null && lanLobbyViewModel != null) {
                // The LAN room's favorite id is its performance key, so favoriting and stored
                // performance share one identifier.
                val groupId = lanFavoriteGroupId(currentLanState)
                val isFavorite = favoriteGroups.any { it.id == groupId }
                IconButton(onClick = {
                    toggleLanFavorite(groupId, currentLanState, isFavorite, favoritesViewModel, lanLobbyViewModel)
                }) {
                    Icon(
                        imageVector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                        contentDescription = if (isFavorite) "Favorite" else "Add to favorites",
                        tint = if (isFavorite) {
                            colorScheme.tertiary
                        } else {
                            colorScheme.onSurface.copy(alpha = 0.7f)
                        }
                    )
                }
            }

            if (isOnlineRoom) {
                val onlineRoom = currentOnlineState?.room
                if (onlineRoom != null) {
                    // The online favorite id separates private rooms from public ones; see
                    // onlineFavoriteGroupId.
                    val groupId = onlineFavoriteGroupId(onlineRoom)
                    val isFavorite = favoriteGroups.any { it.id == groupId }
                    IconButton(onClick = {
                        toggleOnlineFavorite(groupId, currentOnlineState ?: return@IconButton, isFavorite, favoritesViewModel, onlineLobbyViewModel)
                    }) {
                        Icon(
                            imageVector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                            contentDescription = if (isFavorite) "Favorite" else "Add to favorites",
                            tint = if (isFavorite) {
                                colorScheme.tertiary
                            } else {
                                colorScheme.onSurface.copy(alpha = 0.7f)
                            }
                        )
                    }
                }
            }

            if (isOnlineRoom) {
                // The share text comes from a string resource with the invite link filled in, and
                // is sent through the system share chooser as plain text.
                IconButton(onClick = {
                    val shareText = context.getString(
                        R.string.room_share_invite_template,
                        onlineRoomInviteLink(roomId)
                    )
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, shareText)
                    }
                    val chooser = Intent.createChooser(
                        intent,
                        context.getString(R.string.room_share_invite_chooser_title)
                    )
                    try {
                        context.startActivity(chooser)
                    } catch (e: Exception) {
                    }
                }) {
                    Icon(
                        imageVector = Icons.Rounded.Share,
                        contentDescription = null,
                        tint = colorScheme.secondary
                    )
                }
            }

            if (isLanRoom && currentLanState != null) {
                // The LAN code shared is the last six characters of the room's id, uppercased with
                // Locale.ROOT; for an id ending "ab12cd" it would be "AB12CD".
                IconButton(onClick = {
                    val roomCode = currentLanState.roomId.takeLast(6).uppercase(Locale.ROOT)
                    val shareText = "Join my Gangu Gu LAN room! Room code: $roomCode"
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, shareText)
                    }
                    val chooser = Intent.createChooser(
                        intent,
                        context.getString(R.string.room_share_invite_chooser_title)
                    )
                    try {
                        context.startActivity(chooser)
                    } catch (e: Exception) {
                    }
                }) {
                    Icon(
                        imageVector = Icons.Rounded.Share,
                        contentDescription = null,
                        tint = colorScheme.secondary
                    )
                }
            }
        }

        // Online and local rooms show the full roomId as a code that can be tapped to copy; LAN
        // rooms share their short code through the share button instead.
        if (!isLanRoom) {
            GanguCard(
                modifier = Modifier.fillMaxWidth(),
                backgroundColor = colorScheme.surface
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "Room Code",
                        color = colorScheme.onSurface.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.labelLarge
                    )
                    Text(
                        text = roomId,
                        color = colorScheme.primary,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.clickable {
                            // Copies the whole roomId to the clipboard, then posts a confirmation
                            // through the remembered snackbar host on the screen's coroutine
                            // scope.
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("Room code", roomId))
                            coroutineScope.launch { snackbarHostState.showSnackbar("Room code copied") }
                        }
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(spacing.large))

        // Falls back to 5 when the online room or the state is missing and for local rooms.
        val maxPlayers = if (isLanRoom && currentLanState != null) {
            currentLanState.maxPlayers
        } else if (isOnlineRoom) {
            currentOnlineState?.room?.maxPlayers ?: 5
        } else {
            5
        }

        // Players List
        Text(
            text = "Players (${players.size}/$maxPlayers)",
            color = colorScheme.secondary,
            style = MaterialTheme.typography.titleMedium
        )

        Spacer(modifier = Modifier.height(spacing.medium))

        // The refresh state is fixed at refreshing = false with an empty onRefresh, so pulling
        // only shows the indicator.
        val pullRefreshState = rememberPullRefreshState(refreshing = false, onRefresh = {})
        Box(
            modifier = Modifier
                .weight(1f)
                .pullRefresh(pullRefreshState)
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(spacing.small)
            ) {
                // Each card gets the list size for its win estimate. Bets can be edited only while
                // no countdown is shown. A selected tier is checked against the balance before it
                // is sent to the LAN or online view model.
                items(players) { player ->
                    PlayerItem(
                        player = player,
                        playerCount = players.size,
                        isPremium = player.isPremium,
                        isLocalPlayer = player.id == localPlayerId,
                        betEditable = countdownRemaining == null,
                        onBetTierSelected = { bet ->
                            val requiredCoins = MultiplayerMatchRules.requiredCoinsForBet(bet)
                            if (balance < requiredCoins) {
                                // A tier the balance cannot cover opens the insufficient-coins
                                // dialog and the bet is not sent, leaving the player's bet
                                // unchanged.
                                showInsufficientCoinsDialog(
                                    required = requiredCoins,
                                    customMessage = "You need at least $requiredCoins coins for this bet tier.",
                                )
                            } else if (isLanRoom && lanLobbyViewModel != null) {
                                lanLobbyViewModel.setBet(bet)
                            } else if (isOnlineRoom && onlineLobbyViewModel != null) {
                                onlineLobbyViewModel.updateBetTier(bet)
                            }
                        },
                    )
                }
            }
            PullRefreshIndicator(
                refreshing = false,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                contentColor = colorScheme.primary
            )
        }

        // Unlocked only when the store is loaded and its manualGrid flag is true; a null store
        // counts as locked.
        val manualGridUnlocked = store?.manualGrid == true
        val localPlayer = players.firstOrNull { it.id == localPlayerId }
        // Reflects the local player's synced flag from the room, so the switch shows what the room
        // has recorded rather than local UI state.
        val localManualGridEnabled = localPlayer != null && localPlayer.isManualGridEnabled

        if (isLanRoom || isOnlineRoom) {
            Spacer(modifier = Modifier.height(spacing.small))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (!manualGridUnlocked) {
                        Icon(
                            imageVector = Icons.Rounded.Lock,
                            contentDescription = "Feature locked",
                            modifier = Modifier.size(20.dp),
                            tint = colorScheme.onSurface.copy(alpha = 0.6f)
                        )
                        Spacer(modifier = Modifier.width(spacing.small))
                    }
                    Text(
                        text = "Manual Grid Filling",
                        color = if (manualGridUnlocked) {
                            colorScheme.onBackground
                        } else {
                            colorScheme.onSurface.copy(alpha = 0.6f)
                        },
                        style = MaterialTheme.typography.labelLarge
                    )
                }
                // Shown checked only when the feature is unlocked and enabled; the early return in
                // onCheckedChange repeats the unlock check in case the switch is triggered while
                // locked.
                Switch(
                    checked = localManualGridEnabled && manualGridUnlocked,
                    onCheckedChange = { enabled ->
                        if (!manualGridUnlocked) return@Switch
                        if (isLanRoom && lanLobbyViewModel != null) {
                            lanLobbyViewModel.setManualGridFillingEnabled(enabled)
                        } else if (isOnlineRoom && onlineLobbyViewModel != null) {
                            onlineLobbyViewModel.setManualGridFillingEnabled(enabled)
                        }
                    },
                    enabled = manualGridUnlocked,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = colorScheme.onPrimary,
                        checkedTrackColor = colorScheme.primary
                    )
                )
            }
        }

        var showPerformance by remember { mutableStateOf(false) }

        // An empty key means there is no room to look up, and the local store is then not queried
        // at all.
        val performanceKey = when {
            isLanRoom && currentLanState != null -> lanFavoriteGroupId(currentLanState)
            isOnlineRoom && currentOnlineState?.room != null -> onlinePerformanceKey(currentOnlineState.room!!)
            else -> ""
        }
        val localPerformance = if (performanceKey.isNotEmpty()) {
            RoomPerformanceStore.getPerformance(performanceKey)
        } else {
            emptyList()
        }
        // Online rooms provide their own performance rows, converted field by field into PerfRow;
        // LAN and local rooms start with none here.
        var performanceRows = if (isOnlineRoom) {
            currentOnlineState?.room?.performanceRows?.map { row ->
                PerfRow(
                    row.playerName,
                    row.winRate,
                    row.totalMatch,
                    row.bestStreak,
                    row.bestWin,
                    row.babiCoin,
                    row.babiNet,
                    row.rank
                )
            } ?: emptyList()
        } else {
            emptyList()
        }
        // Fall back to locally stored performance when the room has none
        if (performanceRows.isEmpty()) {
            // Fallback whenever the room supplied no rows, including every LAN room, using the
            // locally stored performance for the same key.
            performanceRows = localPerformance.map { perf ->
                PerfRow(
                    perf.playerName,
                    perf.winRate,
                    perf.totalMatch,
                    perf.bestStreak,
                    perf.bestWin,
                    perf.babiCoin,
                    perf.babiNet,
                    perf.rank
                )
            }
        }

        // The toggle is always offered in LAN and online rooms even with no rows, in which case
        // the card opens empty.
        if (performanceRows.isNotEmpty() || isLanRoom || isOnlineRoom) {
            Spacer(modifier = Modifier.height(spacing.small))
            Text(
                text = if (showPerformance) "Hide performance" else "View performance",
                modifier = Modifier
                    .clickable {
                        SoundManager.play(SoundEffect.CLICK)
                        showPerformance = !showPerformance
                    }
                    .padding(vertical = 4.dp),
                color = colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )
            if (showPerformance) {
                GanguCard(
                    modifier = Modifier.fillMaxWidth(),
                    backgroundColor = colorScheme.surface.copy(alpha = 0.6f)
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(spacing.small)) {
                        // Each row is printed as rank, name, match count and best streak, in the
                        // order the source list provides.
                        performanceRows.forEach { row ->
                            Text(
                                text = "#${row.rank} ${row.playerName} · ${row.totalMatch} matches · best streak ${row.bestStreak}",
                                color = colorScheme.onSurface,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(spacing.large))

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The countdown replaces the ready button completely, so readiness cannot change once
            // the start countdown runs.
            if (countdownRemaining != null) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "Starting in",
                        color = colorScheme.onSurface.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelLarge
                    )
                    Text(
                        text = countdownRemaining.toString(),
                        color = colorScheme.primary,
                        style = MaterialTheme.typography.displayLarge.copy(fontWeight = FontWeight.Bold)
                    )
                }
            } else {
                // The button is built from the local player's live record for LAN and online
                // rooms; for local rooms it falls back to the first player whose name contains
                // "Robin" or who is host.
                val readyPlayer = when {
                    isLanRoom && currentLanState != null && localPlayerId != null ->
                        currentLanState.players.firstOrNull { it.id == localPlayerId }?.let {
                            Player(id = it.id, name = it.name, isReady = it.isReady, isHost = it.isHost, bet = it.bet)
                        }
                    isOnlineRoom && currentOnlineState != null && localPlayerId != null ->
                        currentOnlineState.players.firstOrNull { it.playerId == localPlayerId }?.let {
                            Player(
                                id = it.playerId,
                                name = it.displayName,
                                isReady = it.isReady,
                                isHost = it.isHost,
                                bet = it.bet
                            )
                        }
                    else -> players.firstOrNull { it.name.contains("Robin") || it.isHost }
                }
                if (readyPlayer != null) {
                    GanguButton(
                        text = if (readyPlayer.isReady) "Not Ready" else "Ready",
                        onClick = {
                            SoundManager.play(SoundEffect.CLICK)
                            val requiredCoins = MultiplayerMatchRules.requiredCoinsForBet(readyPlayer.bet)
                            if (!readyPlayer.isReady && balance < requiredCoins) {
                                showInsufficientCoinsDialog(
                                    required = requiredCoins,
                                    customMessage = "You need at least $requiredCoins coins to get ready.",
                                )
                            } else if (isLanRoom && lanLobbyViewModel != null) {
                                lanLobbyViewModel.setReady(!readyPlayer.isReady)
                            } else if (isOnlineRoom && onlineLobbyViewModel != null) {
                                onlineLobbyViewModel.setReady(!readyPlayer.isReady)
                            } else {
                                // Local rooms have no view model, so the ready flag is flipped in
                                // a new copy of the list, and that copy becomes the player source.
                                localPlayers = players.map {
                                    if (it.id == readyPlayer.id) it.copy(isReady = !it.isReady) else it
                                }
                            }
                        },
                        variant = if (readyPlayer.isReady) ButtonVariant.SECONDARY else ButtonVariant.PRIMARY,
                        fullWidth = true
                    )
                }
            }
        }

        if (showLeaveDialog && (isLanRoom || isOnlineRoom)) {
            // Only the host device gets the warning that leaving may close the room for everyone.
            val isHostDevice = when {
                isLanRoom && lanLobbyViewModel != null -> lanLobbyViewModel.isHostDevice()
                isOnlineRoom && onlineLobbyViewModel != null -> onlineLobbyViewModel.isHostDevice
                else -> false
            }
            GanguConfirmDialog(
                title = if (isHostDevice) "Leave Room as Host?" else "Leave Room?",
                message = if (isHostDevice) {
                    "If you leave, this room may be closed and all players will be returned to Multiplayer."
                } else {
                    "Are you sure you want to leave this room?"
                },
                confirmText = "Yes",
                onConfirm = {
                    showLeaveDialog = false
                    isLeavingRoom = true
                    if (isLanRoom) {
                        lanLobbyViewModel?.leaveRoom()
                    } else if (isOnlineRoom) {
                        onlineLobbyViewModel?.leaveRoom()
                    }
                    onBack()
                },
                onDismiss = { showLeaveDialog = false }
            )
        }
        // Shows "Room code copied" from the Room Code card.
        SnackbarHost(snackbarHostState)
    }

    var showOnlineErrorDialog by remember(roomId) { mutableStateOf(false) }
    // Re-opens the dialog each time a new non-blank error arrives, even if the user dismissed an
    // earlier one.
    LaunchedEffect(onlineRoomError) {
        if (!onlineRoomError.isNullOrBlank()) {
            showOnlineErrorDialog = true
        }
    }

    // Needs both the local flag and a live non-blank error, so clearing the error in the view
    // model also hides the dialog.
    if (showOnlineErrorDialog && !onlineRoomError.isNullOrBlank() && isOnlineRoom) {
        GanguDialog(
            title = "Online match blocked",
            onDismissRequest = {
                showOnlineErrorDialog = false
                onlineLobbyViewModel?.clearRoomOperationError()
            },
            message = onlineRoomError ?: "",
            primaryAction = DialogAction(
                "Leave Room",
                {
                    // Leaving clears the error first, then leaves the room and goes back, with
                    // isLeavingRoom set so no effect duplicates the back navigation.
                    showOnlineErrorDialog = false
                    onlineLobbyViewModel?.clearRoomOperationError()
                    isLeavingRoom = true
                    onlineLobbyViewModel?.leaveRoom()
                    onBack()
                }
            ),
            secondaryAction = DialogAction(
                "Dismiss",
                {
                    // Dismiss only closes the dialog and clears the error; the user stays in the
                    // room.
                    showOnlineErrorDialog = false
                    onlineLobbyViewModel?.clearRoomOperationError()
                },
                ButtonVariant.SECONDARY
            )
        )
    }

    // The dialog is shown for as long as a message is set; every path that opens it goes through
    // showInsufficientCoinsDialog.
    if (!insufficientCoinsMessage.isNullOrBlank()) {
        InsufficientCoinsDialog(
            requiredCoins = insufficientCoinsRequired,
            message = insufficientCoinsMessage ?: "",
            adTopupsRemaining = adTopupsRemaining,
            onWatchAd = { watchAdForCoins(monetizationViewModel, topUpViewModel) },
            onDismiss = {
                val shouldNavigateBack = navigateBackAfterInsufficientDismiss
                insufficientCoinsMessage = null
                insufficientDismissText = "Cancel"
                navigateBackAfterInsufficientDismiss = false
                if (shouldNavigateBack) {
                    onBack()
                }
            },
            dismissText = insufficientDismissText
        )
    }
}

/**
 * Card for one player in the room: name, host and premium badges, ready state,
 * bet and estimated win, and for the local player an expandable bet tier picker.
 */
@Composable
fun PlayerItem(
    player: Player,
    playerCount: Int,
    isPremium: Boolean = false,
    isLocalPlayer: Boolean = false,
    betEditable: Boolean = false,
    onBetTierSelected: (Int) -> Unit = {}
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    // Keyed on player.id because the list items have no keys; if a different player lands in this
    // slot, the picker starts collapsed rather than inheriting the previous player's state.
    val isBetExpanded = remember(player.id) { mutableStateOf(false) }

    // Ready players get a tinted surface and the rest a faded background, which matches the dot
    // color and check icon below.
    GanguCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = if (player.isReady) colorScheme.surface.copy(alpha = 0.3f) 
                        else colorScheme.background.copy(alpha = 0.5f)
    ) {
        Column(modifier = Modifier.padding(spacing.small)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(if (player.isReady) colorScheme.primary else colorScheme.surface.copy(alpha = 0.6f))
                )
                Spacer(Modifier.width(spacing.medium))
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = player.name, color = colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
                        if (player.isHost) {
                            Spacer(Modifier.width(spacing.small))
                            Text(
                                text = "HOST", modifier = Modifier.background(colorScheme.secondary.copy(alpha = 0.2f), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp),
                                color = colorScheme.secondary, style = MaterialTheme.typography.labelSmall
                            )
                        }
                        if (isPremium) {
                            Spacer(Modifier.width(spacing.small))
                            Text(
                                text = "👑 PREMIUM PLAYER", modifier = Modifier.background(colorScheme.tertiary.copy(alpha = 0.15f), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp),
                                color = colorScheme.tertiary, style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    // The estimate is bet × multiplier for the current player count, rounded to a
                    // Long; with fewer than two players it is 0 and is not shown. For example, a
                    // bet of 100 with a multiplier of 1.5 would show +150.
                    val estimatedWin = if (playerCount >= 2) {
                        val mult = EconomyEngine.multiplayerWinnerMultiplier(playerCount)
                        (player.bet * mult * 1.0).roundToLong()
                    } else 0L
                    // Builds a status line such as "Ready • Bet 100  [Win +150]"; the bracketed
                    // part appears only when at least two players are in the room.
                    val rightText = buildString {
                        append(if (player.isReady) "Ready" else "Not Ready")
                        append(" ")
                        append("•")
                        append(" Bet ")
                        append(player.bet)
                        if (playerCount >= 2) {
                            append("  [Win +")
                            append(estimatedWin)
                            append("]")
                        }
                    }
                    // Only the local player's row can be tapped, and only outside the countdown.
                    // Both branches use the same padding, so the row does not shift when it
                    // becomes editable.
                    val rowClickModifier =
                        if (isLocalPlayer && betEditable) {
                            Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .clickable {
                                    SoundManager.play(SoundEffect.CLICK)
                                    isBetExpanded.value = !isBetExpanded.value
                                }
                                .padding(horizontal = 8.dp, vertical = 6.dp)
                        } else {
                            Modifier.padding(horizontal = 8.dp, vertical = 6.dp)
                        }

                    Row(
                        modifier = rowClickModifier,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = rightText,
                            modifier = Modifier.weight(1f),
                            color = if (player.isReady) colorScheme.primary else colorScheme.onSurface.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.bodySmall
                        )
                        if (isLocalPlayer && betEditable) {
                            Spacer(Modifier.width(spacing.small))
                            Icon(
                                if (isBetExpanded.value) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                                contentDescription = if (isBetExpanded.value) "Collapse bet options" else "Expand bet options",
                                modifier = Modifier.size(18.dp),
                                tint = colorScheme.onSurface.copy(alpha = 0.7f)
                            )
                        }
                    }
                }
                // A check icon marks ready players at the far end of the header row.
                if (player.isReady) Icon(Icons.Rounded.CheckCircle, null, tint = colorScheme.primary)
            }

            // Expandable bet options inside the local player's card
            if (isLocalPlayer && betEditable && isBetExpanded.value) {
                Spacer(Modifier.height(spacing.small))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(spacing.small),
                    verticalAlignment = Alignment.Top
                ) {
                    // One chip for each tier in BET_TIERS, highlighted when it equals the player's
                    // current bet. A tap always collapses the picker, even when the callback
                    // refuses the tier for lack of coins.
                    MultiplayerMatchRules.BET_TIERS.forEach { tier ->
                        val selected = player.bet == tier
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .background(if (selected) colorScheme.primary else colorScheme.surface)
                                .clickable {
                                    SoundManager.play(SoundEffect.CLICK)
                                    onBetTierSelected(tier)
                                    isBetExpanded.value = false // Auto-collapse on selection
                                }
                                .padding(horizontal = 14.dp, vertical = 8.dp)
                        ) {
                            Text(
                                text = tier.toString(),
                                color = if (selected) colorScheme.onPrimary else colorScheme.onSurface.copy(alpha = 0.85f),
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }
                }
            }
        }
    }
}

// Builds one performance row per player from the rankings; players without a ranking get rank 0.
private fun buildPerformanceRows(
    players: List<Player>,
    rankings: List<RankEntry>,
): List<PerfRow> {
    // With no rankings there is nothing to build, so an empty list is returned even when players
    // are present.
    if (rankings.isEmpty()) return emptyList()
    // associate keeps the last entry for a repeated playerId, so a duplicate ranking overrides the
    // earlier one.
    val rankById = rankings.associate { it.playerId to it.rank }
    return players.map { player ->
        val rank = rankById[player.id] ?: 0
        val babi = coinForRank(rank)
        // Treats the data as one match: rank 1 gets "100%", a streak of 1 and "1st", and everyone
        // else gets "0%", 0 and "-". Coins are shown with a sign, so 20 becomes "+20" and -10
        // stays "-10". The result is sorted by negated babiNet, putting the highest first.
        PerfRow(
            player.name,
            if (rank == 1) "100%" else "0%",
            1,
            if (rank == 1) 1 else 0,
            if (rank == 1) "1st" else "-",
            if (babi >= 0) "+$babi" else "$babi",
            babi,
            rank,
        )
    }.sortedBy { -it.babiNet }
}

/**
 * Uses the room's performanceKey unless it is blank, in which case it falls back to "lan_" +
 * roomId. The same value serves as the favorite group id and as the performance store key.
 */
private fun lanFavoriteGroupId(state: LanRoomState): String =
    state.performanceKey.ifBlank { "lan_${state.roomId}" }

/**
 * A null or blank performanceKey falls back to "online_" + roomId.
 */
private fun onlinePerformanceKey(room: OnlineRoomState): String =
    room.performanceKey?.takeIf { it.isNotBlank() } ?: "online_${room.roomId}"

// Private rooms get a distinct prefix unless the key already carries a private or public prefix.
private fun onlineFavoriteGroupId(room: OnlineRoomState): String {
    // Keys that already carry a private or public prefix, and public rooms, keep the key
    // unchanged. A private room with key "online_r1" becomes "online_private_r1", and one with key
    // "r1" becomes "online_private_r1" too.
    val key = onlinePerformanceKey(room)
    return when {
        key.startsWith("online_private_") || key.startsWith("online_public_") -> key
        room.isPublic -> key
        key.startsWith("online_") -> "online_private_" + key.removePrefix("online_")
        else -> "online_private_$key"
    }
}

/**
 * Strips the known prefixes one after another, so "online_private_abc123456789" becomes
 * "abc123456789". It then keeps the last eight characters, "23456789", and uppercases them with
 * the default locale.
 */
private fun shortFavoriteKey(id: String): String =
    id.removePrefix("online_private_")
        .removePrefix("online_public_")
        .removePrefix("online_")
        .removePrefix("lan_")
        .takeLast(8)
        .uppercase()
