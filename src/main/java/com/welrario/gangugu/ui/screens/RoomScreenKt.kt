/*
 * Helper functions for a multiplayer room screen that read and write Compose state holders passed
 * in by the caller and route user actions to LAN, online or local handling. Leave paths mark the
 * room as being left, call the matching lobby view model's leaveRoom and then the exit callback;
 * when both room flags are true, the LAN branch wins. Getting ready first checks coins against
 * what the player's bet requires and, if short, fills the insufficient-coins dialog state and
 * shows it. Favorite toggles build a FavoriteGroup from the current room, and the invite helpers
 * build join links from the build's base URL.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welrario.gangugu.BuildConfig
import com.welrario.gangugu.core.model.FavoriteGroup
import com.welrario.gangugu.domain.model.UserProfile
import com.welrario.gangugu.domain.repository.StoreData
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.presentation.favorites.FavoritesViewModel
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

/**
 * Each get and set pair only reads or assigns the value of the state object passed in; the caller
 * owns that state, so a write here is seen by whatever composable reads it.
 */
private fun getRoomFlagOne(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomFlagOne(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun getLeavingRoom(state: MutableState<Boolean>): Boolean = state.value

private fun setLeavingRoom(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun getLeavePromptVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setLeavePromptVisible(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun getRoomFlagFour(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomFlagFour(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun getCoinsRequired(state: MutableState<Long>): Long = state.value

private fun setCoinsRequired(state: MutableState<Long>, coins: Long) { state.value = coins }

private fun getDialogMessage(state: MutableState<String?>): String? = state.value

private fun setDialogMessage(state: MutableState<String?>, message: String?) { state.value = message }

private fun getDialogCancelLabel(state: MutableState<String>): String = state.value

private fun setDialogCancelLabel(state: MutableState<String>, label: String) { state.value = label }

private fun getDialogVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setDialogVisible(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun getRoomFlagFive(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomFlagFive(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun getPlayerList(state: MutableState<List<Player>>): List<Player> = state.value

private fun setPlayerList(state: MutableState<List<Player>>, list: List<Player>) { state.value = list }

private fun readCoinsState(state: State<Long>): Long = state.value

private fun getRoomFlagSix(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomFlagSix(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun showInsufficientCoinsDialog(
    model: TopUpViewModel,
    coinsState: MutableState<Long>,
    messageState: MutableState<String?>,
    cancelLabelState: MutableState<String>,
    visibleState: MutableState<Boolean>,
    requiredCoins: Long,
    message: String?,
    cancelLabel: String = "Cancel",
    visible: Boolean = true,
) {
    // All four dialog fields are written in one call, so the amount, message and cancel label
    // always match the request that made the dialog visible; the remaining-ad refresh runs last.
    setCoinsRequired(coinsState, requiredCoins)
    setDialogMessage(messageState, message)
    setDialogCancelLabel(cancelLabelState, cancelLabel)
    setDialogVisible(visibleState, visible)
    model.refreshAdRemaining()
}

private fun getRoomFlagSeven(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomFlagSeven(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun confirmLeaveRoom(
    isLanRoom: Boolean,
    lanLobbyViewModel: LanLobbyViewModel?,
    isOnlineRoom: Boolean,
    onlineLobbyViewModel: OnlineLobbyViewModel?,
    onExit: () -> Unit,
    leavingRoom: MutableState<Boolean>,
) {
    // The leaving flag is set first, then the matching lobby leaves, then onExit runs. A local
    // room, with neither flag true, only sets the flag and exits, and a null view model skips the
    // leave call but still exits.
    setLeavingRoom(leavingRoom, true)
    if (isLanRoom) {
        lanLobbyViewModel?.leaveRoom()
    } else if (isOnlineRoom) {
        onlineLobbyViewModel?.leaveRoom()
    }
    onExit()
}

internal fun toggleLanFavorite(
    groupId: String,
    state: LanRoomState,
    isFavorite: Boolean,
    favoritesViewModel: FavoritesViewModel,
    lanLobbyViewModel: LanLobbyViewModel,
) {
    SoundManager.play(SoundEffect.CLICK)
    val favoriteGroup = FavoriteGroup(
        id = groupId,
        name = state.roomName,
        playerNames = state.players.map { player -> player.name },
        gridSize = state.gridSize,
    )
    // Removal needs only groupId, so the built group is used only when adding; adding also copies
    // the current room's performance to the favorite with that id.
    if (isFavorite) {
        favoritesViewModel.removeFavorite(groupId)
    } else {
        favoritesViewModel.addFavorite(favoriteGroup)
        lanLobbyViewModel.mirrorCurrentRoomPerformanceToFavorite(groupId)
    }
}

internal fun toggleOnlineFavorite(
    groupId: String,
    state: OnlineLobbyViewModel.OnlineLobbyState,
    isFavorite: Boolean,
    favoritesViewModel: FavoritesViewModel,
    onlineLobbyViewModel: OnlineLobbyViewModel?,
) {
    SoundManager.play(SoundEffect.CLICK)
    // With no room the function returns without changing favorites, though the click sound has
    // already played.
    val room = state.room ?: return
    val favoriteGroup = FavoriteGroup(
        id = groupId,
        name = room.roomName,
        playerNames = state.players.map { player -> player.displayName },
        gridSize = room.gridSize,
    )
    if (isFavorite) {
        favoritesViewModel.removeFavorite(groupId)
    } else {
        favoritesViewModel.addFavorite(favoriteGroup)
        onlineLobbyViewModel?.mirrorCurrentRoomPerformanceToFavorite(groupId)
    }
}

private fun isReadyOrLeaveCheck(
    player: Player,
    isLanRoom: Boolean,
    lanLobbyViewModel: LanLobbyViewModel?,
    isOnlineRoom: Boolean,
    onlineLobbyViewModel: OnlineLobbyViewModel?,
    players: List<Player>,
    coins: State<Long>,
    topUpViewModel: TopUpViewModel,
    coinsRequired: MutableState<Long>,
    dialogMessage: MutableState<String?>,
    dialogCancelLabel: MutableState<String>,
    dialogVisible: MutableState<Boolean>,
    localPlayers: MutableState<List<Player>>,
) {
    // The coin check comes before any ready change, for every room type; for example, 40 coins
    // against a requirement of 50 shows the dialog and leaves all ready states untouched.
    val requiredCoins = MultiplayerMatchRules.requiredCoinsForBet(player.bet)
    if (readCoinsState(coins) < requiredCoins) {
        showInsufficientCoinsDialog(
            model = topUpViewModel,
            coinsState = coinsRequired,
            messageState = dialogMessage,
            cancelLabelState = dialogCancelLabel,
            visibleState = dialogVisible,
            requiredCoins = requiredCoins,
            message = "You need at least $requiredCoins coins to get ready for this round.",
        )
    } else if (isLanRoom && lanLobbyViewModel != null) {
        // LAN flips ready through toggleReady while online calls setReady; a LAN or online room
        // whose view model is null falls through to the local branch.
        lanLobbyViewModel.toggleReady()
    } else if (isOnlineRoom && onlineLobbyViewModel != null) {
        onlineLobbyViewModel.setReady()
    } else {
        // Local room: toggle the host's ready state.
        setPlayerList(localPlayers, players.map { p ->
            if (p.isHost) p.copy(isReady = !p.isReady) else p
        })
    }
}

private fun dismissLeaveAndExit(
    isLanRoom: Boolean,
    lanLobbyViewModel: LanLobbyViewModel?,
    isOnlineRoom: Boolean,
    onlineLobbyViewModel: OnlineLobbyViewModel?,
    onExit: () -> Unit,
    leavePromptVisible: MutableState<Boolean>,
    leavingRoom: MutableState<Boolean>,
) {
    // Hides this prompt and marks the room as being left in the same step, before leaving.
    setLeavePromptVisible(leavePromptVisible, false)
    // After the prompt is hidden, the same leave order as confirmLeaveRoom follows: flag, lobby
    // leave, then exit.
    setLeavingRoom(leavingRoom, true)
    if (isLanRoom) {
        lanLobbyViewModel?.leaveRoom()
    } else if (isOnlineRoom) {
        onlineLobbyViewModel?.leaveRoom()
    }
    onExit()
}

private fun getRoomErrorVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomErrorVisible(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

/**
 * Hides the error and clears the view model's error state; dismissRoomErrorPanel does the same two
 * steps.
 */
private fun dismissRoomError(onlineLobbyViewModel: OnlineLobbyViewModel?, errorVisible: MutableState<Boolean>) {
    setRoomErrorVisible(errorVisible, false)
    onlineLobbyViewModel?.clearRoomOperationError()
}

private fun dismissRoomErrorAndLeave(
    onlineLobbyViewModel: OnlineLobbyViewModel?,
    onExit: () -> Unit,
    errorVisible: MutableState<Boolean>,
    leavingRoom: MutableState<Boolean>,
) {
    // This path handles only the online lobby: the error is cleared before leaveRoom, and onExit
    // runs even when the view model is null.
    setRoomErrorVisible(errorVisible, false)
    setLeavingRoom(leavingRoom, true)
    onlineLobbyViewModel?.clearRoomOperationError()
    onlineLobbyViewModel?.leaveRoom()
    onExit()
}

private fun dismissRoomErrorPanel(onlineLobbyViewModel: OnlineLobbyViewModel?, errorVisible: MutableState<Boolean>) {
    setRoomErrorVisible(errorVisible, false)
    onlineLobbyViewModel?.clearRoomOperationError()
}

internal fun watchAdForCoins(monetizationViewModel: MonetizationViewModel, topUpViewModel: TopUpViewModel) {
    // The top-up call is passed as the callback, so it runs only if and when showRewarded invokes
    // it.
    monetizationViewModel.showRewarded { topUpViewModel.watchAdTopup250() }
}

private fun onInsufficientDialogDismiss(
    onOpenTopUp: () -> Unit,
    dialogVisible: MutableState<Boolean>,
    dialogMessage: MutableState<String?>,
    dialogCancelLabel: MutableState<String>,
) {
    // Visibility is read before it is cleared, so the top-up screen opens only when the dialog was
    // showing at dismissal; message and cancel label return to their defaults either way.
    val shouldOpenTopUp = getDialogVisible(dialogVisible)
    setDialogMessage(dialogMessage, null)
    setDialogCancelLabel(dialogCancelLabel, "Cancel")
    setDialogVisible(dialogVisible, false)
    if (shouldOpenTopUp) onOpenTopUp()
}

// The build's invite base, the same host the deep-link handler and the manifest accept.
private const val PROD_WEB_BASE_URL = BuildConfig.INVITE_BASE_URL

/**
 * trimEnd drops every trailing slash from the base, so the link always has exactly one slash
 * before join, followed by the room id.
 */
fun onlineRoomInviteLink(roomId: String): String =
    "${PROD_WEB_BASE_URL.trimEnd('/')}/join/$roomId"

fun onlineRoomInviteLabel(roomId: String): String =
    onlineRoomInviteLink(roomId).removePrefix("https://").removePrefix("http://")

private fun readPlayerFlag(state: MutableState<Boolean>) = state.value
private fun writePlayerFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * These readers take read-only State and return its current value; the few writers below take
 * MutableState and only assign.
 */
private fun readFavoriteGroups(state: State<List<FavoriteGroup>>) = state.value
private fun readUserProfile(state: State<UserProfile>) = state.value
private fun readLanRoomState(state: State<LanRoomState>) = state.value
private fun readOnlineLobbyState(state: State<OnlineLobbyViewModel.OnlineLobbyState>) = state.value
private fun readRoomString(state: State<String>) = state.value
internal fun readRoomStringInternal(state: State<String>) = state.value
private fun readFlag(state: State<Boolean>) = state.value
private fun readStoreData(state: State<StoreData>) = state.value
internal fun readLong(state: State<Long>) = state.value
private fun readOtherFlag(state: State<Boolean>) = state.value
private fun readInt(state: State<Int>) = state.value
private fun writeString(state: MutableState<String>, value: String) { state.value = value }
private fun writeOtherString(state: MutableState<String>, value: String) { state.value = value }
private fun writePlayers(state: MutableState<List<Player>>, value: List<Player>) { state.value = value }

// Coins gained or lost for a finishing rank in the performance rows.
internal fun coinForRank(rank: Int) = when (rank) {
    // Ranks 1 to 4 map to +30, +10, 0 and -10; any other value, including rank 5, zero or a
    // negative rank, gets -20.
    1 -> 30
    2 -> 10
    3 -> 0
    4 -> -10
    else -> -20
}
