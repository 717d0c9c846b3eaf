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

private fun getRoomFlagOne(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomFlagOne(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun getRoomFlagTwo(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomFlagTwo(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun getRoomFlagThree(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomFlagThree(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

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
    // Stores the required amount, message and label before the visibility flag. The ad count is
    // refreshed on every call, whatever the flag.
    setCoinsRequired(coinsState, requiredCoins)
    setDialogMessage(messageState, message)
    setDialogCancelLabel(cancelLabelState, cancelLabel)
    setDialogVisible(visibleState, visible)
    model.refreshAdRemaining()
}

private fun getRoomFlagSeven(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomFlagSeven(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun confirmLeaveRoom(
    z: Boolean,
    model: LanLobbyViewModel?,
    z1: Boolean,
    model1: OnlineLobbyViewModel?,
    function: () -> Unit,
    state: MutableState<Boolean>,
) {
    // The flag is set before leaving, so it is already true when the exit callback runs. LAN wins
    // when both modes are flagged. With neither, only the callback runs.
    setRoomFlagTwo(state, true)
    if (z) {
        model?.leaveRoom()
    } else if (z1) {
        model1?.leaveRoom()
    }
    function()
}

internal fun toggleLanFavorite(
    s: String,
    state: LanRoomState,
    z: Boolean,
    model: FavoritesViewModel,
    model1: LanLobbyViewModel,
) {
    SoundManager.play(SoundEffect.CLICK)
    val favoriteGroup = FavoriteGroup(
        id = s,
        name = state.roomName,
        playerNames = state.players.map { player -> player.name },
        gridSize = state.gridSize,
    )
    // Removal needs only the id. The built group is used only when adding.
    if (z) {
        model.removeFavorite(s)
    } else {
        model.addFavorite(favoriteGroup)
        // Performance is mirrored only after the favorite has been added, never on removal.
        model1.mirrorCurrentRoomPerformanceToFavorite(s)
    }
}

internal fun toggleOnlineFavorite(
    s: String,
    state: OnlineLobbyViewModel.OnlineLobbyState,
    z: Boolean,
    model: FavoritesViewModel,
    model1: OnlineLobbyViewModel?,
) {
    SoundManager.play(SoundEffect.CLICK)
    val room = state.room ?: return
    val favoriteGroup = FavoriteGroup(
        id = s,
        name = room.roomName,
        playerNames = state.players.map { player -> player.displayName },
        gridSize = room.gridSize,
    )
    if (z) {
        model.removeFavorite(s)
    } else {
        model.addFavorite(favoriteGroup)
        // With no online model the favorite is still added, but nothing is mirrored.
        model1?.mirrorCurrentRoomPerformanceToFavorite(s)
    }
}

private fun isReadyOrLeaveCheck(
    player: Player,
    z: Boolean,
    model: LanLobbyViewModel?,
    z1: Boolean,
    model1: OnlineLobbyViewModel?,
    list: List<Player>,
    state: State<Long>,
    model2: TopUpViewModel,
    state1: MutableState<Long>,
    state2: MutableState<String?>,
    state3: MutableState<String>,
    state4: MutableState<Boolean>,
    state5: MutableState<List<Player>>,
) {
    // Same coin check as the card's ready action, but the local branch below flips the host rather
    // than the given player.
    val requiredCoins = MultiplayerMatchRules.requiredCoinsForBet(player.bet)
    if (readCoinsState(state) < requiredCoins) {
        showInsufficientCoinsDialog(
            model = model2,
            coinsState = state1,
            messageState = state2,
            cancelLabelState = state3,
            visibleState = state4,
            requiredCoins = requiredCoins,
            message = "You need at least $requiredCoins coins to get ready for this round.",
        )
    } else if (z && model != null) {
        model.toggleReady()
    } else if (z1 && model1 != null) {
        model1.setReady()
    } else {
        // Local room: toggle the host's ready state.
        setPlayerList(state5, list.map { p ->
            if (p.isHost) p.copy(isReady = !p.isReady) else p
        })
    }
}

private fun dismissLeaveAndExit(
    z: Boolean,
    model: LanLobbyViewModel?,
    z1: Boolean,
    model1: OnlineLobbyViewModel?,
    function: () -> Unit,
    state: MutableState<Boolean>,
    state1: MutableState<Boolean>,
) {
    // Hides this prompt and raises flag two in the same step, before leaving.
    setRoomFlagThree(state, false)
    setRoomFlagTwo(state1, true)
    if (z) {
        model?.leaveRoom()
    } else if (z1) {
        model1?.leaveRoom()
    }
    function()
}

private fun getRoomErrorVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomErrorVisible(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun dismissRoomError(model: OnlineLobbyViewModel?, state: MutableState<Boolean>) {
    setRoomErrorVisible(state, false)
    model?.clearRoomOperationError()
}

private fun dismissRoomErrorAndLeave(
    model: OnlineLobbyViewModel?,
    function: () -> Unit,
    state: MutableState<Boolean>,
    state1: MutableState<Boolean>,
) {
    setRoomErrorVisible(state, false)
    setRoomFlagTwo(state1, true)
    // The error is cleared before leaving, so it does not outlive the room.
    model?.clearRoomOperationError()
    model?.leaveRoom()
    function()
}

private fun dismissRoomErrorPanel(model: OnlineLobbyViewModel?, state: MutableState<Boolean>) {
    setRoomErrorVisible(state, false)
    model?.clearRoomOperationError()
}

internal fun watchAdForCoins(model: MonetizationViewModel, model1: TopUpViewModel) {
    // The top-up is passed as the reward callback, so it runs only when showRewarded invokes it.
    model.showRewarded { model1.watchAdTopup250() }
}

private fun onInsufficientDialogDismiss(
    function: () -> Unit,
    state: MutableState<Boolean>,
    state1: MutableState<String?>,
    state2: MutableState<String>,
) {
    // Read the flag before clearing it, because the next lines always set it to false. The
    // callback runs only if the dialog was visible when dismissed.
    val shouldOpenTopUp = getDialogVisible(state)
    setDialogMessage(state1, null)
    setDialogCancelLabel(state2, "Cancel")
    setDialogVisible(state, false)
    if (shouldOpenTopUp) function()
}

// The build's invite base, the same host the deep-link handler and the manifest accept.
private const val PROD_WEB_BASE_URL = BuildConfig.INVITE_BASE_URL

fun onlineRoomInviteLink(roomId: String): String =
    "${PROD_WEB_BASE_URL.trimEnd('/')}/join/$roomId"

fun onlineRoomInviteLabel(roomId: String): String =
    onlineRoomInviteLink(roomId).removePrefix("https://").removePrefix("http://")

/**
 * Each helper only reads or assigns value. A read made during composition is tracked by Compose
 * snapshots, so the calling composable recomposes when that state changes.
 */
private fun readPlayerFlag(state: MutableState<Boolean>) = state.value
private fun writePlayerFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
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
    // Only ranks 1 and 2 gain coins, and rank 3 is neutral. Any rank outside 1..4, including 0 or
    // a negative value, costs 20. For example, finishing 1st and then 5th nets 30 - 20 = 10.
    1 -> 30
    2 -> 10
    3 -> 0
    4 -> -10
    else -> -20
}
