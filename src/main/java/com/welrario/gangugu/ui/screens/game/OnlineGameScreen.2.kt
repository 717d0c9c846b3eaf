package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welrario.gangugu.core.design.BoardStyle
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.domain.repository.StoreData
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.online.OnlineGamePhase
import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel

private fun OnlineGameScreen_onExtendTimeClick(
    isMyTurn: Boolean,
    secondsLeft: Int,
    storeModel: StoreViewModel,
    state: MutableState<Int>,
    state1: MutableState<String>,
    state2: MutableState<Int>,
    state3: MutableState<Int>
) {
    OnlineGameScreen_tryUseExtendTime(isMyTurn, secondsLeft, storeModel, state, state1, state2, state3)
}

private fun OnlineGameScreen_onSpyClick(
    isMyTurn: Boolean,
    nextNumber: Int,
    storeModel: StoreViewModel,
    state: MutableState<String>,
    state1: MutableState<String>,
    state2: MutableState<Boolean>
) {
    OnlineGameScreen_tryUseSpy(isMyTurn, nextNumber, storeModel, state, state1, state2)
}

// Places the next number into an empty cell while the grid is being filled in,
// and submits the grid once every cell holds a number.
private fun OnlineGameScreen_onCellClick(
    gridSize: Int,
    submitted: MutableState<Boolean>,
    gridValues: MutableState<List<Int>>,
    nextNumber: MutableState<Int>,
    boardState: MutableState<Board>,
    roomState: OnlineRoomState,
    model: OnlineLobbyViewModel,
    index: Int
) {
    if (OnlineGameScreen_lambda_43(submitted)) return
    // Out-of-range indexes are ignored rather than allowed to throw.
    if (index < 0 || index >= OnlineGameScreen_lambda_37(gridValues).size) return
    // A non-zero entry means the cell is already filled; only zero entries accept a number.
    if (OnlineGameScreen_lambda_37(gridValues)[index] != 0) return
    val cellCount = gridSize * gridSize
    // Placement stops once the next number passes the cell count; on a 5×5 grid cellCount is 25,
    // so a next number of 26 or more adds nothing.
    if (OnlineGameScreen_lambda_40(nextNumber) > cellCount) return

    val updated = OnlineGameScreen_lambda_37(gridValues).toMutableList()
    updated[index] = OnlineGameScreen_lambda_40(nextNumber)
    // One snapshot feeds the board update and the submission, so both see the same grid.
    val newValues = updated.toList()
    OnlineGameScreen_lambda_38(gridValues, newValues)
    OnlineGameScreen_lambda_41(nextNumber, OnlineGameScreen_lambda_40(nextNumber) + 1)

    val board = OnlineGameScreen_lambda_33(boardState)
    // Each cell takes the value at its own index in newValues, so the board must not have more
    // cells than the grid list, or the lookup throws.
    val cells = OnlineGameScreen_lambda_33(boardState).cells.mapIndexed { i, cell ->
        cell.copy(value = newValues[i])
    }
    OnlineGameScreen_lambda_34(boardState, board.copy(cells = cells))

    // Checked after the increment, this holds only for the click that filled the last cell;
    // newValues goes straight to submission rather than a fresh read of gridValues.
    if (OnlineGameScreen_lambda_40(nextNumber) > cellCount && !OnlineGameScreen_lambda_43(submitted)) {
        OnlineGameScreen_submitOnlineGridIfReady(roomState, gridSize, model, submitted, newValues)
    }
}

// The host calls a new number when none is pending; other players confirm the pending one.
private fun OnlineGameScreen_onNumberClick(
    roomState: OnlineRoomState,
    isHost: Boolean,
    calledNumbers: Set<Int>,
    model: OnlineLobbyViewModel,
    alreadyConfirmed: Boolean,
    number: Int
) {
    // Number clicks count only while the game is in the PLAYING phase.
    if (roomState.phase != OnlineGamePhase.PLAYING) return
    // With no pending number only the host acts, and only with a number not yet called; other
    // clicks are ignored.
    if (roomState.lastCalledNumber == null) {
        if (isHost && number !in calledNumbers) {
            model.hostCallNumber(number)
        }
    } else if (!isHost && !alreadyConfirmed) {
        model.confirmOnlineNumber(number)
    }
}

private fun OnlineGameScreen_onBuyConsumable(
    storeModel: StoreViewModel,
    state: MutableState<String>,
    state1: MutableState<String?>,
    id: String
) {
    // The id is stored before the purchase is started, and state1 is cleared after it.
    OnlineGameScreen_lambda_98(state, id)
    storeModel.buyConsumable(id)
    OnlineGameScreen_lambda_95(state1, null)
}

private fun OnlineGameScreen_onLeaveConfirmed(
    model: OnlineLobbyViewModel,
    state: MutableState<Boolean>,
    onExitToRoom: () -> Unit,
    state1: MutableState<Boolean>
) {
    // The dialog flag is cleared first, then the room is left, and only then is the exit
    // requested.
    OnlineGameScreen_lambda_114(state, false)
    model.leaveRoom()
    OnlineGameScreen_requestExitToRoom(onExitToRoom, state1)
}

// Starts another round at the same bet tier if the player still has enough coins.
private fun OnlineGameScreen_onPlayAgain(
    bet: Int,
    model: OnlineLobbyViewModel,
    coinsState: State<Long>,
    topUpModel: TopUpViewModel,
    state: MutableState<String?>,
    onExitToRoom: () -> Unit,
    state1: MutableState<Boolean>
) {
    // The player's coin total must reach the bet tier's requirement before another round starts;
    // otherwise the top-up dialog opens instead.
    val requiredCoinsForBet = MultiplayerMatchRules.requiredCoinsForBet(bet)
    if (OnlineGameScreen_lambda_11(coinsState) < requiredCoinsForBet) {
        OnlineGameScreen_showInsufficientCoinsDialog(
            topUpModel, state,
            "You need at least $requiredCoinsForBet coins to play this bet tier again."
        )
    } else {
        // Readiness is set before leaving for the room.
        model.setReady(true)
        OnlineGameScreen_requestExitToRoom(onExitToRoom, state1)
    }
}

private fun OnlineGameScreen_onLeaveAfterFinish(
    model: OnlineLobbyViewModel,
    state: MutableState<Boolean>,
    onExitToRoom: () -> Unit,
    state1: MutableState<Boolean>
) {
    // Same order as the leave during play: clear the flag, leave the room, then request the exit.
    OnlineGameScreen_lambda_117(state, false)
    model.leaveRoom()
    OnlineGameScreen_requestExitToRoom(onExitToRoom, state1)
}

private fun OnlineGameScreen_onWatchAdTopUp(monetizationModel: MonetizationViewModel, topUpModel: TopUpViewModel) {
    // The 250 top-up runs only inside the callback handed to showRewarded, never directly from the
    // click.
    monetizationModel.showRewarded {
        topUpModel.watchAdTopup250()
    }
}

private fun OnlineGameScreen_lambda_0(showLeaveConfirmDialog: State<OnlineLobbyViewModel.OnlineLobbyState>): OnlineLobbyViewModel.OnlineLobbyState {
    return showLeaveConfirmDialog.value
}

private fun OnlineGameScreen_lambda_1(showLeaveConfirmDialog: State<OnlineLobbyViewModel.MultiplayerEconomyState>): OnlineLobbyViewModel.MultiplayerEconomyState {
    return showLeaveConfirmDialog.value
}

private fun OnlineGameScreen_lambda_10(showLeaveConfirmDialog: State<BoardStyle>): BoardStyle {
    return showLeaveConfirmDialog.value
}

private fun OnlineGameScreen_lambda_11(showLeaveConfirmDialog: State<Long>): Long {
    return showLeaveConfirmDialog.value
}

private fun OnlineGameScreen_lambda_12(showLeaveConfirmDialog: State<StoreData>): StoreData {
    return showLeaveConfirmDialog.value
}

private fun OnlineGameScreen_lambda_13(showLeaveConfirmDialog: State<String>): String {
    return showLeaveConfirmDialog.value
}

private fun OnlineGameScreen_lambda_14(showLeaveConfirmDialog: State<Boolean>): Boolean {
    return showLeaveConfirmDialog.value
}

private fun OnlineGameScreen_lambda_15(showLeaveConfirmDialog: State<Int>): Int {
    return showLeaveConfirmDialog.value
}

private fun OnlineGameScreen_lambda_18(showLeaveConfirmDialog: MutableState<String>, it: String) {
    showLeaveConfirmDialog.value=it
}

private fun OnlineGameScreen_lambda_22(showLeaveConfirmDialog: State<String>): String {
    return showLeaveConfirmDialog.value
}

private fun OnlineGameScreen_lambda_34(showLeaveConfirmDialog: MutableState<Board>, board: Board) {
    showLeaveConfirmDialog.value=board
}

private fun OnlineGameScreen_lambda_38(showLeaveConfirmDialog: MutableState<List<Int>>, list: List<Int>) {
    showLeaveConfirmDialog.value=list
}

private fun OnlineGameScreen_lambda_47(showLeaveConfirmDialog: MutableState<Int?>, it: Int?) {
    showLeaveConfirmDialog.value=it
}

private fun OnlineGameScreen_lambda_50(showLeaveConfirmDialog: MutableState<Set<Int>>, it: Set<Int>) {
    showLeaveConfirmDialog.value=it
}

private fun OnlineGameScreen_lambda_54(showLeaveConfirmDialog: MutableState<Set<Set<Int>>>, it: Set<Set<Int>>) {
    showLeaveConfirmDialog.value = it
}

private fun OnlineGameScreen_lambda_57(showLeaveConfirmDialog: MutableState<Set<Int>>, it: Set<Int>) {
    showLeaveConfirmDialog.value=it
}

private fun OnlineGameScreen_lambda_64(showLeaveConfirmDialog: MutableState<String?>, it: String?) {
    showLeaveConfirmDialog.value=it
}

private fun OnlineGameScreen_lambda_86(showLeaveConfirmDialog: MutableState<Int?>, it: Int?) {
    showLeaveConfirmDialog.value=it
}

private fun OnlineGameScreen_lambda_92(showLeaveConfirmDialog: MutableState<String>, it: String) {
    showLeaveConfirmDialog.value=it
}

private fun OnlineGameScreen_lambda_95(showLeaveConfirmDialog: MutableState<String?>, it: String?) {
    showLeaveConfirmDialog.value=it
}

private fun OnlineGameScreen_lambda_98(showLeaveConfirmDialog: MutableState<String>, it: String) {
    showLeaveConfirmDialog.value=it
}

private fun OnlineGameScreen_lambda_104(showLeaveConfirmDialog: MutableState<OnlineGamePhase?>, phase: OnlineGamePhase?) {
    showLeaveConfirmDialog.value=phase
}
