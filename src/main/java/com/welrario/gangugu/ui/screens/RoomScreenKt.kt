package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welrario.gangugu.core.model.FavoriteGroup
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

private fun getDialogCancelLabel(state: MutableState<String>): String = state.value

private fun getDialogVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setDialogVisible(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun getRoomFlagFive(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomFlagFive(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun getPlayerList(state: MutableState<List<Player>>): List<Player> = state.value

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
    visible: Boolean = false,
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

private fun toggleLanFavorite(
    s: String,
    state: LanRoomState,
    z: Boolean,
    model: FavoritesViewModel,
    model1: LanLobbyViewModel,
) {
    SoundManager.play(SoundEffect.CLICK)
    val favoriteGroup = FavoriteGroup(
        id = s,
        roomName = state.roomName,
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

private fun toggleOnlineFavorite(
    s: String,
    state: OnlineLobbyViewModel.OnlineLobbyState,
    z: Boolean,
    model: FavoritesViewModel,
    model1: OnlineLobbyViewModel?,
) {
    SoundManager.play(SoundEffect.CLICK)
    val favoriteGroup = FavoriteGroup(
        id = s,
        roomName = state.room.roomName,
        playerNames = state.players.map { player -> player.displayName },
        gridSize = state.room.gridSize,
    )
    if (z) {
        model.removeFavorite(s)
    } else {
        model.addFavorite(favoriteGroup)
        // With no online model the favorite is still added, but nothing is mirrored.
        model1?.mirrorCurrentRoomPerformanceToFavorite(s)
    }
}

private fun buildPlayerItems(
    list: List<Player>,
    integer: Int?,
    state: State<Long>,
    state1: MutableState<Long>,
    state2: MutableState<String?>,
    state3: MutableState<String>,
    state4: MutableState<Boolean>,
    model: TopUpViewModel,
    z: Boolean,
    model1: LanLobbyViewModel?,
    z1: Boolean,
    model2: OnlineLobbyViewModel?,
    state5: MutableState<List<Player>>,
    lazyColumn: LazyListScope,
) {
    // Compose requires unique keys in a LazyColumn, so player ids must not repeat in the list.
    lazyColumn.items(items = list, key = { player -> player.id }) { player ->
            PlayerCard(
                name = player.name,
                bet = player.bet,
                isHost = player.isHost,
                isReady = player.isReady,
                showReadyOrLeave = player.id == integer && integer != null,
                showLeaveButton = player.id == integer && integer != null && !player.isHost,
                onReadyOrLeave = {
                    val requiredCoins = MultiplayerMatchRules.requiredCoinsForBet(player.bet)
                    if (readCoinsState(state) < requiredCoins) {
                        showInsufficientCoinsDialog(
                            model = model,
                            coinsState = state1,
                            messageState = state2,
                            cancelLabelState = state3,
                            visibleState = state4,
                            requiredCoins = requiredCoins,
                            message = "You need at least $requiredCoins coins to get ready for this round.",
                        )
                        // Returns from this click lambda only. The ready toggle below is skipped
                        // while the balance is below the bet's requirement.
                        return@PlayerCard
                    }
                    if (z && model1 != null) {
                        model1.toggleReady()
                    } else if (z1 && model2 != null) {
                        model2.setReady()
                    } else {
                        // Local fallback rebuilds from the list captured for this composition,
                        // flipping only the tapped player's ready flag.
                        val updated = list.map { p ->
                            if (p.id == player.id) p.copy(isReady = !p.isReady) else p
                        }
                        setPlayerList(state5, updated)
                    }
                },
                onLeave = {
                },
            )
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

private fun watchAdForCoins(model: MonetizationViewModel, model1: TopUpViewModel) {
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

private const val PROD_WEB_BASE_URL = "https://app.example"

fun onlineRoomInviteLink(roomId: String): String =
    "${PROD_WEB_BASE_URL.trimEnd('/')}/join/$roomId"

fun onlineRoomInviteLabel(roomId: String): String =
    onlineRoomInviteLink(roomId).removePrefix("https://").removePrefix("http://")
