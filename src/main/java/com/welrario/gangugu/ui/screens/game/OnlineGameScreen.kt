package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.multiplayer.online.OnlineGamePhase
import com.welrario.gangugu.multiplayer.online.OnlineGameState
import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.screens.game.components.findBestHintNumber
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

private fun isExitRequested(exitRequested: MutableState<Boolean>) = exitRequested.value
private fun setExitRequested(exitRequested: MutableState<Boolean>, value: Boolean) { exitRequested.value = value }
private fun isExitConfirmed(exitConfirmed: MutableState<Boolean>) = exitConfirmed.value
private fun setExitConfirmed(exitConfirmed: MutableState<Boolean>, value: Boolean) { exitConfirmed.value = value }
/**
 * Only the first request calls onExitToRoom. Later taps do nothing until the flag is cleared
 * again.
 */
private inline fun requestExitToRoom(onExitToRoom: () -> Unit, exitRequested: MutableState<Boolean>) {
    if (!isExitRequested(exitRequested)) {
        setExitRequested(exitRequested, true)
        onExitToRoom()
    }
}
private fun getInsufficientCoinsMessage(insufficientCoinsMessage: MutableState<String>) = insufficientCoinsMessage.value
/**
 * The ad allowance is refreshed whenever this dialog is raised, so it shows the current count.
 */
private fun showInsufficientCoinsDialog(topUpViewModel: TopUpViewModel, insufficientCoinsMessage: MutableState<String>, message: String) {
    setInsufficientCoinsMessage(insufficientCoinsMessage, message)
    topUpViewModel.refreshAdRemaining()
}
private fun getBoard(board: MutableState<Board>) = board.value
private fun getNumbers(numbers: MutableState<List<Int>>) = numbers.value
private fun getSelectedCount(selectedCount: MutableState<Int>) = selectedCount.value
private fun setSelectedCount(selectedCount: MutableState<Int>, value: Int) { selectedCount.value = value }
private fun isSubmitted(submitted: MutableState<Boolean>) = submitted.value
private fun setSubmitted(submitted: MutableState<Boolean>, value: Boolean) { submitted.value = value }
private fun getSelectedCell(selectedCell: MutableState<Int?>) = selectedCell.value
private fun getPlayerNumbers(playerNumbers: MutableState<Set<Int>>) = playerNumbers.value
/**
 * Sends the finished grid once per round. It returns early if it was already sent, if the room has
 * no positive round id, or if the grid is incomplete. A 5x5 grid needs exactly 25 entries, none of
 * them 0.
 */
private fun submitOnlineGridIfReady(
    roomState: OnlineRoomState,
    gridSize: Int,
    onlineLobbyViewModel: OnlineLobbyViewModel,
    submitted: MutableState<Boolean>,
    numbers: List<Int>,
) {
    if (isSubmitted(submitted)) return
    if (roomState.roundId <= 0L) return
    if (numbers.size != gridSize * gridSize) return
    if (numbers.any { it == 0 }) return
    // The flag is set only after reporting, so a report call that throws leaves the grid unsent
    // and it can be retried.
    onlineLobbyViewModel.reportPlayerBoard(numbers)
    setSubmitted(submitted, true)
}
private fun getLines(lines: MutableState<Set<Set<Int>>>) = lines.value
private fun getMarkedNumbers(markedNumbers: MutableState<Set<Int>>) = markedNumbers.value
private fun getStatusText(statusText: MutableState<String>) = statusText.value
private fun isSheetVisible(sheetVisible: MutableState<Boolean>) = sheetVisible.value
private fun setSheetVisible(sheetVisible: MutableState<Boolean>, value: Boolean) { sheetVisible.value = value }
private fun isHelpVisible(helpVisible: MutableState<Boolean>) = helpVisible.value
private fun setHelpVisible(helpVisible: MutableState<Boolean>, value: Boolean) { helpVisible.value = value }
private fun isPaused(paused: MutableState<Boolean>) = paused.value
private fun setPaused(paused: MutableState<Boolean>, value: Boolean) { paused.value = value }
private fun getBonusCount(bonusCount: MutableState<Int>) = bonusCount.value
private fun setBonusCount(bonusCount: MutableState<Int>, value: Int) { bonusCount.value = value }
private fun getTimeLimit(timeLimit: MutableState<Int>) = timeLimit.value
private fun setTimeLimit(timeLimit: MutableState<Int>, value: Int) { timeLimit.value = value }
private fun getExtendTimeCount(extendTimeCount: MutableState<Int>) = extendTimeCount.value
private fun setExtendTimeCount(extendTimeCount: MutableState<Int>, value: Int) { extendTimeCount.value = value }
private fun getAiHintNumber(aiHintNumber: MutableState<Int?>) = aiHintNumber.value
private fun isConfirmDialogVisible(confirmDialogVisible: MutableState<Boolean>) = confirmDialogVisible.value
private fun setConfirmDialogVisible(confirmDialogVisible: MutableState<Boolean>, value: Boolean) { confirmDialogVisible.value = value }
private fun getSpyTargetName(spyTargetName: MutableState<String?>) = spyTargetName.value
private fun getPendingConsumable(pendingConsumable: MutableState<String>) = pendingConsumable.value
private fun getInfoMessage(infoMessage: MutableState<String>) = infoMessage.value
private fun isLoading(loading: MutableState<Boolean>) = loading.value
private fun setLoading(loading: MutableState<Boolean>, value: Boolean) { loading.value = value }
private fun getGamePhase(gamePhase: MutableState<OnlineGamePhase>) = gamePhase.value
private fun applyAiMoveHint(
    gameState: OnlineGameState?,
    playerNumbers: Set<Int>,
    board: MutableState<Board>,
    aiHintNumber: MutableState<Int?>,
) {
    val currentBoard = getBoard(board)
    // With no game state, nothing counts as called yet.
    val calledSet = gameState?.calledNumbers?.toSet() ?: emptySet()
    val bestNumber = findBestHintNumber(currentBoard, calledSet, playerNumbers)
    // A null result leaves any earlier hint in place.
    if (bestNumber != null) {
        setAiHintNumber(aiHintNumber, bestNumber)
    }
}
/**
 * With no unlock and no stock, this only records "ai" as pending in sheetMode. Otherwise the hint
 * is shown only when the store confirms the consume.
 */
private fun tryUseAiMove(
    isPlaying: Boolean,
    aiCount: Int,
    storeViewModel: StoreViewModel,
    aiBought: State<Boolean>,
    sheetMode: MutableState<String>,
    gameState: OnlineGameState?,
    playerNumbers: Set<Int>,
    board: MutableState<Board>,
    aiHintNumber: MutableState<Int?>,
) {
    if (!isPlaying) return
    if (!isAiUnlocked(aiBought) && aiCount <= 0) {
        setPendingConsumable(sheetMode, "ai")
        return
    }
    if (storeViewModel.consumeConsumable("ai")) {
        SoundManager.play(SoundEffect.USING_FEATURE)
        applyAiMoveHint(gameState, playerNumbers, board, aiHintNumber)
    }
}
private fun tryUseExtendTime(
    isPlaying: Boolean,
    etCount: Int,
    storeViewModel: StoreViewModel,
    extendTimeCount: MutableState<Int>,
    sheetMode: MutableState<String>,
    timeLimit: MutableState<Int>,
    bonusCount: MutableState<Int>,
) {
    // Runs only while playing and while extensions remain for this game. That limit is checked
    // before the store stock.
    if (!isPlaying || getExtendTimeCount(extendTimeCount) <= 0) return
    if (etCount <= 0) {
        setPendingConsumable(sheetMode, "et")
        return
    }
    if (storeViewModel.consumeConsumable("et")) {
        SoundManager.play(SoundEffect.USING_FEATURE)
        // Both values are set to 10 rather than added to, so using it twice does not stack.
        setTimeLimit(timeLimit, 10)
        setBonusCount(bonusCount, 10)
        // The per-game allowance drops only after the store has confirmed the consume.
        setExtendTimeCount(extendTimeCount, getExtendTimeCount(extendTimeCount) - 1)
    }
}
/**
 * With no stock, this only records "spy" as pending. After a confirmed consume, any earlier target
 * is cleared before the dialog opens, so the dialog starts with none chosen.
 */
private fun tryUseSpy(
    isPlaying: Boolean,
    spyCount: Int,
    storeViewModel: StoreViewModel,
    sheetMode: MutableState<String>,
    spyTargetName: MutableState<String?>,
    confirmDialogVisible: MutableState<Boolean>,
) {
    if (!isPlaying) return
    if (spyCount <= 0) {
        setPendingConsumable(sheetMode, "spy")
        return
    }
    if (storeViewModel.consumeConsumable("spy")) {
        SoundManager.play(SoundEffect.USING_FEATURE)
        setSpyTarget(spyTargetName, null)
        setConfirmDialogVisible(confirmDialogVisible, true)
    }
}
private fun isRoundOver(roundOver: MutableState<Boolean>) = roundOver.value
private fun setRoundOver(roundOver: MutableState<Boolean>, value: Boolean) { roundOver.value = value }
private fun isLeaving(leaving: MutableState<Boolean>) = leaving.value
private fun setLeaving(leaving: MutableState<Boolean>, value: Boolean) { leaving.value = value }
private fun isRematchRequested(rematchRequested: MutableState<Boolean>) = rematchRequested.value
private fun setRematchRequested(rematchRequested: MutableState<Boolean>, value: Boolean) { rematchRequested.value = value }
private fun isReady(ready: MutableState<Boolean>) = ready.value
private fun setReady(ready: MutableState<Boolean>, value: Boolean) { ready.value = value }
private fun isFinished(finished: MutableState<Boolean>) = finished.value
private fun setFinished(finished: MutableState<Boolean>, value: Boolean) { finished.value = value }
private fun isConnected(connected: MutableState<Boolean>) = connected.value
private fun setConnected(connected: MutableState<Boolean>, value: Boolean) { connected.value = value }
internal fun isResultShowing(resultShowing: MutableState<Boolean>) = resultShowing.value
private fun setResultShowing(resultShowing: MutableState<Boolean>, value: Boolean) { resultShowing.value = value }
private fun isTimerRunning(timerRunning: MutableState<Boolean>) = timerRunning.value
private fun setTimerRunning(timerRunning: MutableState<Boolean>, value: Boolean) { timerRunning.value = value }
