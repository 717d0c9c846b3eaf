/*
 * Runs one online match screen. It collects room, player, economy and store flows from view
 * models, keeps per-room local state in remembered MutableState holders, and hands those holders
 * to small top-level helpers that read or write them. During filling, the player places the
 * numbers 1 through size squared into empty cells, and the grid is reported once. During play,
 * taps become calls or confirmations, and a countdown for each pending action acts on its own when
 * it reaches zero. Consumables are spent through StoreViewModel, a missing item opens a purchase
 * dialog through sheetMode, and every exit path goes through requestExitToRoom.
 */
package com.welrario.gangugu.ui.screens.game

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.core.design.BoardStyle
import com.welrario.gangugu.core.design.BoardStyleManager
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.domain.repository.StoreData
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.online.OnlineGamePhase
import com.welrario.gangugu.multiplayer.online.OnlineGameState
import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.BoardGrid
import com.welrario.gangugu.ui.components.GanguConfirmDialog
import com.welrario.gangugu.ui.components.InsufficientCoinsDialog
import com.welrario.gangugu.ui.components.ManualFillGrid
import com.welrario.gangugu.ui.screens.game.components.BaseTurnSeconds
import com.welrario.gangugu.ui.screens.game.components.ConsumablePurchaseDialog
import com.welrario.gangugu.ui.screens.game.components.HintHighlightDurationMs
import com.welrario.gangugu.ui.screens.game.components.MaxExtendUsesPerMatch
import com.welrario.gangugu.ui.screens.game.components.SpyDialog
import com.welrario.gangugu.ui.screens.game.components.SpyPlayer
import com.welrario.gangugu.ui.screens.game.components.StoreErrorDialog
import com.welrario.gangugu.ui.screens.game.components.buildBoardFromNumbers
import com.welrario.gangugu.ui.screens.game.components.computeCompletedLines
import com.welrario.gangugu.ui.screens.game.components.countCompletedLines
import com.welrario.gangugu.ui.screens.game.components.findBestHintNumber
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlinx.coroutines.delay

/**
 * Each accessor only reads or writes .value of the holder it is given. Because the holders are
 * MutableState remembered by the screen, a write from any helper here recomposes that screen.
 */
private fun isExitRequested(exitRequested: MutableState<Boolean>) = exitRequested.value
private fun setExitRequested(exitRequested: MutableState<Boolean>, value: Boolean) { exitRequested.value = value }
private fun isExitConfirmed(exitConfirmed: MutableState<Boolean>) = exitConfirmed.value
private fun setExitConfirmed(exitConfirmed: MutableState<Boolean>, value: Boolean) { exitConfirmed.value = value }
/**
 * Runs onExitToRoom at most once per exitRequested holder. The first call sets the flag before
 * invoking the callback, so later calls from the result card, the leave dialog, play again or the
 * missing-room effect do nothing. The holder is remembered per onlineRoomId, so a new room id
 * starts with a cleared flag.
 */
private inline fun requestExitToRoom(onExitToRoom: () -> Unit, exitRequested: MutableState<Boolean>) {
    if (!isExitRequested(exitRequested)) {
        setExitRequested(exitRequested, true)
        onExitToRoom()
    }
}
private fun getInsufficientCoinsMessage(insufficientCoinsMessage: MutableState<String>) = insufficientCoinsMessage.value
private fun setInsufficientCoinsMessage(insufficientCoinsMessage: MutableState<String>, value: String) { insufficientCoinsMessage.value = value }
/**
 * A non-empty message is what makes the screen show InsufficientCoinsDialog, and writing an empty
 * string hides it again. refreshAdRemaining is called at the same moment because that dialog reads
 * adTopupsRemaining from the same view model.
 */
internal fun showInsufficientCoinsDialog(topUpViewModel: TopUpViewModel, insufficientCoinsMessage: MutableState<String>, message: String) {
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
 * Reports a completed grid to the lobby view model once per submitted holder. Each guard returns
 * silently: already submitted, no round yet (roundId zero or below), a list whose length is not
 * gridSize squared, or any cell still zero. For gridSize 5 the list needs 25 entries, none of them
 * zero. The flag is set only after reportPlayerBoard, so a failed guard leaves the grid
 * submittable on a later call.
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
private fun setAiHintNumber(aiHintNumber: MutableState<Int?>, value: Int?) { aiHintNumber.value = value }
private fun isAiUnlocked(aiBought: State<Boolean>) = aiBought.value
private fun isConfirmDialogVisible(confirmDialogVisible: MutableState<Boolean>) = confirmDialogVisible.value
private fun setConfirmDialogVisible(confirmDialogVisible: MutableState<Boolean>, value: Boolean) { confirmDialogVisible.value = value }
private fun getSpyTargetName(spyTargetName: MutableState<String?>) = spyTargetName.value
private fun setSpyTarget(spyTargetName: MutableState<String?>, value: String?) { spyTargetName.value = value }
private fun getPendingConsumable(pendingConsumable: MutableState<String>) = pendingConsumable.value
private fun setPendingConsumable(pendingConsumable: MutableState<String>, value: String) { pendingConsumable.value = value }
private fun getInfoMessage(infoMessage: MutableState<String>) = infoMessage.value
private fun isLoading(loading: MutableState<Boolean>) = loading.value
private fun setLoading(loading: MutableState<Boolean>, value: Boolean) { loading.value = value }
private fun getGamePhase(gamePhase: MutableState<OnlineGamePhase>) = gamePhase.value
/**
 * Picks a hint from the current board, the numbers already called and the numbers passed in as the
 * player's marks, then stores it in aiHintNumber. A null game state counts as no calls. When
 * findBestHintNumber returns null, the previous hint is left as it is. The screen's effect keyed
 * on aiHintNumber clears the hint after HintHighlightDurationMs.
 */
private fun applyAiMoveHint(
    gameState: OnlineGameState?,
    playerNumbers: Set<Int>,
    board: MutableState<Board>,
    aiHintNumber: MutableState<Int?>,
) {
    val currentBoard = getBoard(board)
    val calledSet = gameState?.calledNumbers?.toSet() ?: emptySet()
    val bestNumber = findBestHintNumber(currentBoard, calledSet, playerNumbers)
    if (bestNumber != null) {
        setAiHintNumber(aiHintNumber, bestNumber)
    }
}
/**
 * Nothing happens outside the playing phase. When aiBought is false and aiCount is zero or below,
 * the purchase dialog opens through sheetMode with id "ai" and nothing is consumed. In every other
 * case the hint is applied only if consumeConsumable returns true, so a failed consume plays no
 * sound and sets no hint. A true aiBought still goes through consumeConsumable.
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
/**
 * Needs both the playing gate and at least one extend use left in this match. If no item is owned
 * (etCount zero or below), the purchase dialog opens with id "et". A successful consume sets
 * timeLimit to 10 and bonusCount to 10 and spends one use, so 2 uses left becomes 1.
 */
private fun tryUseExtendTime(
    isPlaying: Boolean,
    etCount: Int,
    storeViewModel: StoreViewModel,
    extendTimeCount: MutableState<Int>,
    sheetMode: MutableState<String>,
    timeLimit: MutableState<Int>,
    bonusCount: MutableState<Int>,
) {
    if (!isPlaying || getExtendTimeCount(extendTimeCount) <= 0) return
    if (etCount <= 0) {
        setPendingConsumable(sheetMode, "et")
        return
    }
    if (storeViewModel.consumeConsumable("et")) {
        SoundManager.play(SoundEffect.USING_FEATURE)
        // The countdown loop reads timeLimit on every tick, so it continues from 10 rather than
        // from its old value.
        setTimeLimit(timeLimit, 10)
        setBonusCount(bonusCount, 10)
        setExtendTimeCount(extendTimeCount, getExtendTimeCount(extendTimeCount) - 1)
    }
}
/**
 * Once the playing gate is passed, having no spy item opens the purchase dialog with id "spy". A
 * successful consume clears any earlier target and shows SpyDialog. The dialog then starts on its
 * player list, because a null target gives it no selected player.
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

/**
 * Forwards its arguments in order to tryUseExtendTime. isMyTurn becomes that method's playing gate
 * and secondsLeft becomes its owned-item count. The screen passes actionPending and the value
 * MultiplayerConsumables gives to onEtClick.
 */
internal fun OnlineGameScreen_onExtendTimeClick(
    isMyTurn: Boolean,
    secondsLeft: Int,
    storeModel: StoreViewModel,
    extendTimeCount: MutableState<Int>,
    sheetMode: MutableState<String>,
    timeLimit: MutableState<Int>,
    bonusCount: MutableState<Int>
) {
    tryUseExtendTime(isMyTurn, secondsLeft, storeModel, extendTimeCount, sheetMode, timeLimit, bonusCount)
}

/**
 * Forwards in order to tryUseSpy, so isMyTurn is the playing gate and nextNumber is checked as the
 * owned spy count. The screen passes isPlaying and the value given to onSpyClick.
 */
internal fun OnlineGameScreen_onSpyClick(
    isMyTurn: Boolean,
    nextNumber: Int,
    storeModel: StoreViewModel,
    sheetMode: MutableState<String>,
    spyTargetName: MutableState<String?>,
    confirmDialogVisible: MutableState<Boolean>
) {
    tryUseSpy(isMyTurn, nextNumber, storeModel, sheetMode, spyTargetName, confirmDialogVisible)
}

// Places the next number into an empty cell while the grid is being filled in,
// and submits the grid once every cell holds a number.
internal fun OnlineGameScreen_onCellClick(
    gridSize: Int,
    submitted: MutableState<Boolean>,
    gridValues: MutableState<List<Int>>,
    nextNumber: MutableState<Int>,
    boardState: MutableState<Board>,
    roomState: OnlineRoomState,
    model: OnlineLobbyViewModel,
    index: Int
) {
    // A tap is ignored once the grid is submitted, for an index outside the list, for a cell
    // already holding a number, or when the counter has passed the cell count.
    if (isSubmitted(submitted)) return
    if (index < 0 || index >= getNumbers(gridValues).size) return
    if (getNumbers(gridValues)[index] != 0) return
    val cellCount = gridSize * gridSize
    // For size 4 the cell count is 16, so numbers 1 through 16 can be placed and a counter of 17
    // blocks further taps.
    if (getSelectedCount(nextNumber) > cellCount) return

    // A copy is edited and written back, so the holder receives a new list value instead of a
    // changed old one.
    val updated = getNumbers(gridValues).toMutableList()
    updated[index] = getSelectedCount(nextNumber)
    val newValues = updated.toList()
    setNumbers(gridValues, newValues)
    setSelectedCount(nextNumber, getSelectedCount(nextNumber) + 1)

    val board = getBoard(boardState)
    // Cell i takes newValues[i], so the board must have no more cells than the list, or the index
    // lookup throws.
    val cells = getBoard(boardState).cells.mapIndexed { i, cell ->
        cell.copy(number = newValues[i])
    }
    setBoard(boardState, board.copy(cells = cells))

    // Placing the last number moves the counter to cellCount + 1. For size 5, placing 25 makes it
    // 26 and triggers the submit, whose own guards still apply.
    if (getSelectedCount(nextNumber) > cellCount && !isSubmitted(submitted)) {
        submitOnlineGridIfReady(roomState, gridSize, model, submitted, newValues)
    }
}

// The host calls a new number when none is pending; other players confirm the pending one.
internal fun OnlineGameScreen_onNumberClick(
    roomState: OnlineRoomState,
    isHost: Boolean,
    calledNumbers: Set<Int>,
    model: OnlineLobbyViewModel,
    alreadyConfirmed: Boolean,
    number: Int
) {
    // Taps count only while playing. With no open call, the turn holder (this parameter is named
    // isHost, and the screen passes isMyTurn) may call any number not yet called. With an open
    // call, a player who is not the turn holder and has not yet confirmed sends a confirmation for
    // the tapped number. Any other tap does nothing.
    if (roomState.phase != OnlineGamePhase.PLAYING) return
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
    lastConsumable: MutableState<String>,
    sheetMode: MutableState<String>,
    id: String
) {
    // The id is stored before the purchase is started, and the sheet mode is cleared after it.
    setConsumable(lastConsumable, id)
    storeModel.buyConsumable(id)
    setConsumable(sheetMode, "")
}

/**
 * Closes the leave dialog and leaves the room through the view model, then exits, but only if no
 * earlier exit has set exitRequested.
 */
private fun OnlineGameScreen_onLeaveConfirmed(
    model: OnlineLobbyViewModel,
    exitConfirmed: MutableState<Boolean>,
    onExitToRoom: () -> Unit,
    exitRequested: MutableState<Boolean>
) {
    // The dialog flag is cleared first, so the dialog is not drawn again while the room is being
    // left.
    setExitConfirmed(exitConfirmed, false)
    model.leaveRoom()
    requestExitToRoom(onExitToRoom, exitRequested)
}

// Starts another round at the same bet tier if the player still has enough coins.
internal fun OnlineGameScreen_onPlayAgain(
    bet: Int,
    model: OnlineLobbyViewModel,
    coinsState: State<Long>,
    topUpModel: TopUpViewModel,
    insufficientCoinsMessage: MutableState<String>,
    onExitToRoom: () -> Unit,
    exitRequested: MutableState<Boolean>
) {
    // The required amount comes from MultiplayerMatchRules for this bet tier. A balance below it
    // only sets the dialog message, so the player stays on the result card. Otherwise the player
    // is set ready for the next round and the screen exits to the room.
    val requiredCoinsForBet = MultiplayerMatchRules.requiredCoinsForBet(bet)
    if (getCoins(coinsState) < requiredCoinsForBet) {
        showInsufficientCoinsDialog(
            topUpModel, insufficientCoinsMessage,
            "You need at least $requiredCoinsForBet coins to play this bet tier again."
        )
    } else {
        model.setReady(true)
        requestExitToRoom(onExitToRoom, exitRequested)
    }
}

/**
 * Hides the result card, leaves the room through the view model, then exits once through
 * requestExitToRoom.
 */
private fun OnlineGameScreen_onLeaveAfterFinish(
    model: OnlineLobbyViewModel,
    resultShowing: MutableState<Boolean>,
    onExitToRoom: () -> Unit,
    exitRequested: MutableState<Boolean>
) {
    setResultShowing(resultShowing, false)
    model.leaveRoom()
    requestExitToRoom(onExitToRoom, exitRequested)
}

/**
 * The top-up call is made only inside the callback passed to showRewarded, so it runs only when
 * the monetization view model invokes that callback.
 */
private fun OnlineGameScreen_onWatchAdTopUp(monetizationModel: MonetizationViewModel, topUpModel: TopUpViewModel) {
    monetizationModel.showRewarded {
        topUpModel.watchAdTopup250()
    }
}

private fun OnlineGameScreen_lambda_0(state: State<OnlineLobbyViewModel.OnlineLobbyState>): OnlineLobbyViewModel.OnlineLobbyState {
    return state.value
}

private fun OnlineGameScreen_lambda_1(state: State<OnlineLobbyViewModel.MultiplayerEconomyState>): OnlineLobbyViewModel.MultiplayerEconomyState {
    return state.value
}

private fun OnlineGameScreen_lambda_10(state: State<BoardStyle>): BoardStyle {
    return state.value
}

/**
 * Reads the balance State collected from StoreViewModel at the moment it is called. onPlayAgain
 * compares this value with the bet tier's required coins.
 */
private fun getCoins(coins: State<Long>): Long {
    return coins.value
}

private fun OnlineGameScreen_lambda_12(state: State<StoreData>): StoreData {
    return state.value
}

private fun OnlineGameScreen_lambda_13(state: State<String>): String {
    return state.value
}

private fun OnlineGameScreen_lambda_14(state: State<Boolean>): Boolean {
    return state.value
}

private fun OnlineGameScreen_lambda_15(state: State<Int>): Int {
    return state.value
}

private fun OnlineGameScreen_lambda_18(state: MutableState<String>, it: String) {
    state.value = it
}

private fun OnlineGameScreen_lambda_22(state: State<String>): String {
    return state.value
}

private fun setBoard(board: MutableState<Board>, value: Board) {
    board.value = value
}

private fun setNumbers(numbers: MutableState<List<Int>>, value: List<Int>) {
    numbers.value = value
}

private fun OnlineGameScreen_lambda_47(state: MutableState<Int?>, it: Int?) {
    state.value = it
}

private fun OnlineGameScreen_lambda_50(state: MutableState<Set<Int>>, it: Set<Int>) {
    state.value = it
}

private fun OnlineGameScreen_lambda_54(state: MutableState<Set<Set<Int>>>, it: Set<Set<Int>>) {
    state.value = it
}

private fun OnlineGameScreen_lambda_57(state: MutableState<Set<Int>>, it: Set<Int>) {
    state.value = it
}

private fun OnlineGameScreen_lambda_64(state: MutableState<String?>, it: String?) {
    state.value = it
}

private fun OnlineGameScreen_lambda_86(state: MutableState<Int?>, it: Int?) {
    state.value = it
}

private fun OnlineGameScreen_lambda_92(state: MutableState<String>, it: String) {
    state.value = it
}

private fun OnlineGameScreen_lambda_95(state: MutableState<String?>, it: String?) {
    state.value = it
}

/**
 * Used both to record the bought id in lastConsumable and to write an empty string to sheetMode.
 * The empty string hides the purchase dialog.
 */
private fun setConsumable(consumable: MutableState<String>, value: String) {
    consumable.value = value
}

private fun OnlineGameScreen_lambda_104(state: MutableState<OnlineGamePhase?>, phase: OnlineGamePhase?) {
    state.value = phase
}

/**
 * An online match through the game's room server: fill (by hand when the player chose manual
 * filling), then calls and confirmations, then the result card. The server keeps the boards and
 * marks; every way out leaves through onGameFinished, once.
 */
@Composable
fun OnlineGameScreen(
    onlineRoomId: String,
    onlineLobbyViewModel: OnlineLobbyViewModel,
    onGameFinished: () -> Unit,
    onNavigateToSettings: () -> Unit,
) {
    val model = onlineLobbyViewModel
    val colorScheme = MaterialTheme.colorScheme
    val storeViewModel: StoreViewModel = hiltViewModel()
    val topUpViewModel: TopUpViewModel = hiltViewModel()
    val monetizationViewModel: MonetizationViewModel = hiltViewModel()
    // Each flow is collected with collectAsState, so every emission recomposes the screen and all
    // values derived below are recomputed from it.
    val lobby by model.roomState.collectAsState()
    val localPlayerId by model.localPlayerId.collectAsState()
    val economy by model.multiplayerEconomy.collectAsState()
    val boardStyle by BoardStyleManager.currentBoardStyle.collectAsState()
    val store by storeViewModel.store.collectAsState()
    val storeError by storeViewModel.error.collectAsState()
    // isPremium and coinsState stay as State objects, not delegated values, because tryUseAiMove
    // and onPlayAgain read them later, at click time.
    val isPremium = storeViewModel.isPremium.collectAsState()
    val coinsState = storeViewModel.balance.collectAsState()
    val adTopupsRemaining by topUpViewModel.adTopupsRemaining.collectAsState()

    // The exit flags are keyed on onlineRoomId. They reset when the room id changes but survive
    // recompositions for the same room.
    val exitRequested = remember(onlineRoomId) { mutableStateOf(false) }
    val exitConfirmed = remember(onlineRoomId) { mutableStateOf(false) }
    // The sound setting is read from SoundManager once and then kept locally. The toggle handler
    // writes both the local state and SoundManager.
    val soundOn = remember { mutableStateOf(SoundManager.isSoundOn()) }
    val room = lobby?.room
    // A room that is gone (left, closed or disconnected) sends the player back.
    if (room == null) {
        LaunchedEffect(Unit) { requestExitToRoom(onGameFinished, exitRequested) }
        Box(Modifier.fillMaxSize().background(colorScheme.background), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = colorScheme.primary)
        }
        return
    }
    val size = room.gridSize
    val players = lobby?.players.orEmpty()
    val gameState = lobby?.gameState
    val me = players.firstOrNull { it.playerId == localPlayerId }
    // These per-match holders are remembered with onlineRoomId as key, and the grid size is read
    // only when they are first created. For size 5, numbers starts as 25 zeros and board as an
    // empty 5-by-5 board.
    val numbers = remember(onlineRoomId) { mutableStateOf(List(size * size) { 0 }) }
    val board = remember(onlineRoomId) { mutableStateOf(Board.createEmpty(size)) }
    // Starts at 1 because the first number placed during manual filling is 1.
    val selectedCount = remember(onlineRoomId) { mutableStateOf(1) }
    val submitted = remember(onlineRoomId) { mutableStateOf(false) }
    val timeLimit = remember(onlineRoomId) { mutableStateOf(BaseTurnSeconds) }
    val bonusCount = remember(onlineRoomId) { mutableStateOf(0) }
    // Only tryUseExtendTime lowers this count, so the per-match limit holds for as long as the
    // room id stays the same.
    val extendTimeCount = remember(onlineRoomId) { mutableStateOf(MaxExtendUsesPerMatch) }
    val aiHintNumber = remember(onlineRoomId) { mutableStateOf<Int?>(null) }
    val sheetMode = remember(onlineRoomId) { mutableStateOf("") }
    val lastConsumable = remember(onlineRoomId) { mutableStateOf("") }
    val spyTargetName = remember(onlineRoomId) { mutableStateOf<String?>(null) }
    val confirmDialogVisible = remember(onlineRoomId) { mutableStateOf(false) }
    val insufficientCoinsMessage = remember(onlineRoomId) { mutableStateOf("") }
    val resultShowing = remember(onlineRoomId) { mutableStateOf(false) }
    // Set once the economy is settled, so a later rankings emission does not settle again. It also
    // gates the interstitial.
    val settled = remember(onlineRoomId) { mutableStateOf(false) }

    val isPlaying = room.phase == OnlineGamePhase.PLAYING
    // Manual filling is shown only in the FILLING phase, only for a player whose manualGridEnabled
    // is true, and only until the grid is submitted. Everyone else in FILLING gets the waiting
    // title.
    val isFilling = room.phase == OnlineGamePhase.FILLING && me?.manualGridEnabled == true && !isSubmitted(submitted)
    // The player whose turn it is calls the next number; the others confirm it.
    val isMyTurn = room.currentTurnPlayerId != null && room.currentTurnPlayerId == localPlayerId
    val calledNumbers = gameState?.calledNumbers.orEmpty().toSet()
    // Counts as confirmed only when the game state holds a true entry for this player id. A null
    // player id, a null game state or a missing entry all count as not confirmed.
    val alreadyConfirmed = localPlayerId?.let { gameState?.confirmations?.get(it) } == true
    // A call this player still has to confirm stays unmarked (and tappable) until they tap it.
    val pendingForMe = room.lastCalledNumber?.takeIf { !isMyTurn && !alreadyConfirmed }
    // For server marks {3, 7, 12} with 12 called and not yet confirmed by this player, marked is
    // {3, 7}.
    val marked = me?.markedNumbers.orEmpty().toSet() - setOfNotNull(pendingForMe)
    // An action is pending during play in two cases: no call is open and it is this player's turn
    // to call, or a call is open and this player is neither the caller nor already confirmed. This
    // flag starts the countdown, enables extend time, and stands in for isMyTurn in the
    // extend-time click.
    val actionPending = isPlaying && (if (room.lastCalledNumber == null) isMyTurn else !isMyTurn && !alreadyConfirmed)

    // Each match starts from a cleared result, then takes its entry fee.
    LaunchedEffect(onlineRoomId) {
        // Keyed on the room id, so the fee is charged once per room rather than on each
        // recomposition. If the local player is not yet in the list at that moment, no fee is
        // charged.
        model.clearMultiplayerEconomy()
        me?.let { model.chargeEntryFee(it.bet) }
    }
    // The server's copy of this player's board is the one played on.
    LaunchedEffect(me?.boardNumbers) {
        val serverNumbers = me?.boardNumbers.orEmpty()
        // A server list of any other length, including an empty one, leaves the current board as
        // it is, so a locally filled board stays until a full list arrives.
        if (serverNumbers.size == size * size) board.value = buildBoardFromNumbers(size, serverNumbers)
    }
    // Restarts whenever the pending flag, the open call or the turn holder changes. Compose
    // cancels the previous run, so only one countdown runs at a time, and the finally block stops
    // the warning sound on cancellation too.
    LaunchedEffect(actionPending, room.lastCalledNumber, room.currentTurnPlayerId) {
        SoundManager.stopTimerWarning()
        try {
            // With nothing pending the effect ends at once and timeLimit keeps its last value.
            if (!actionPending) return@LaunchedEffect
            setTimeLimit(timeLimit, BaseTurnSeconds)
            // Counts down once per second from BaseTurnSeconds, reading the holder on each pass.
            // The tick sound plays as the count reaches 3, 2 and 1.
            while (getTimeLimit(timeLimit) > 0) {
                delay(1000)
                setTimeLimit(timeLimit, getTimeLimit(timeLimit) - 1)
                if (getTimeLimit(timeLimit) in 1..3) SoundManager.play(SoundEffect.TIMER_TICK)
            }
            // Time out: the pending call is confirmed, or a random uncalled number is called.
            val pick = room.lastCalledNumber
                ?: getBoard(board).cells.map { it.number }.filter { it != 0 && it !in calledNumbers }.randomOrNull()
            // The timeout goes through the same tap handler, so its phase and turn rules apply.
            // With an open call, a non-caller confirms it. With none, the turn holder calls a
            // random uncalled, non-zero number from its own board. A null pick does nothing.
            pick?.let { OnlineGameScreen_onNumberClick(room, isMyTurn, calledNumbers, model, alreadyConfirmed, it) }
        } finally {
            SoundManager.stopTimerWarning()
        }
    }
    // Runs on each phase change. Reaching FINISHED plays the winner or loser sound and shows the
    // result card.
    LaunchedEffect(room.phase) {
        if (room.phase == OnlineGamePhase.FINISHED) {
            // A match with no winner is a draw: no victory or defeat sound.
            if (room.winnerId != null) {
                SoundManager.play(if (room.winnerId == localPlayerId) SoundEffect.VICTORY else SoundEffect.LOSE)
            }
            setResultShowing(resultShowing, true)
        }
    }
    // The coins are settled once, when the server's rankings arrive.
    LaunchedEffect(room.rankings) {
        val myRank = room.rankings.firstOrNull { it.playerId == localPlayerId }?.rank
        // Settlement needs the FINISHED phase, a rank for this player, a known local player and no
        // earlier settlement. The flag is set before the call, so a rankings emission arriving
        // afterwards cannot settle twice. moves is the count of distinct called numbers.
        if (room.phase == OnlineGamePhase.FINISHED && myRank != null && me != null && !settled.value) {
            settled.value = true
            model.settleMultiplayerEconomy(
                myRank = myRank,
                playerCount = players.size,
                bet = me.bet,
                winnerName = room.winnerName ?: "",
                moves = calledNumbers.size,
                isNoWinner = room.winnerId == null,
                isEliminated = me.eliminated,
            )
            // The host's room table takes the server's rows for this match.
            model.syncRoomPerformanceIfHost(room, players, gameState)
        }
    }
    // The interstitial is asked for once this match's result has settled.
    PostGameInterstitial(monetizationViewModel, onlineRoomId, settled.value && economy.economySettled, isPremium.value, economy.playSpecialLossSound)
    // Each new hint number restarts this wait. A hint replaced before HintHighlightDurationMs
    // cancels the old wait, so only the latest hint is cleared on time.
    LaunchedEffect(aiHintNumber.value) {
        if (getAiHintNumber(aiHintNumber) != null) {
            delay(HintHighlightDurationMs)
            setAiHintNumber(aiHintNumber, null)
        }
    }

    // Back does not leave at once; like the leave button, it only opens the leave confirmation.
    BackHandler { setExitConfirmed(exitConfirmed, true) }

    // Title cases are checked in order: the placing prompt while filling, the waiting line for the
    // rest of FILLING, the own-turn line, and otherwise the turn holder's name or an empty string.
    // remaining counts uncalled numbers, so a 5-by-5 board after 9 calls shows 16.
    GameScreenFrame(
        title = when {
            isFilling -> "PLACE ${getSelectedCount(selectedCount)}"
            room.phase == OnlineGamePhase.FILLING -> "WAITING FOR OTHER PLAYERS"
            isMyTurn -> "YOUR TURN"
            else -> players.firstOrNull { it.playerId == room.currentTurnPlayerId }?.displayName?.let { "$it'S TURN" } ?: ""
        },
        subtitle = room.roomName,
        lines = countCompletedLines(marked, getBoard(board)),
        progress = getTimeLimit(timeLimit) / BaseTurnSeconds.toFloat(),
        boardStyle = boardStyle,
        lastCalled = gameState?.calledNumbers?.lastOrNull(),
        remaining = size * size - calledNumbers.size,
        message = null,
        soundIcon = { OnlineGameSoundIcon(colorScheme, soundOn)() },
        onSoundClick = {
            soundOn.value = !soundOn.value
            SoundManager.enableSound(soundOn.value)
        },
        onNavigateToSettings = onNavigateToSettings,
        onLeaveClick = { setExitConfirmed(exitConfirmed, true) },
        consumables = {
            MultiplayerConsumables(
                store = store,
                aiPremium = isPremium.value,
                isPlaying = isPlaying,
                etEnabled = actionPending && getExtendTimeCount(extendTimeCount) > 0,
                onAiClick = { tryUseAiMove(isPlaying, it, storeViewModel, isPremium, sheetMode, gameState, marked, board, aiHintNumber) },
                onEtClick = { OnlineGameScreen_onExtendTimeClick(actionPending, it, storeViewModel, extendTimeCount, sheetMode, timeLimit, bonusCount) },
                onSpyClick = { OnlineGameScreen_onSpyClick(isPlaying, it, storeViewModel, sheetMode, spyTargetName, confirmDialogVisible) },
            )
        },
    ) {
        // The played board is drawn only when every cell holds a number. Until the server board or
        // the local fill completes, a spinner is shown instead.
        if (isFilling) {
            ManualFillGrid(columns = size, numbers = getNumbers(numbers), style = boardStyle) { index ->
                OnlineGameScreen_onCellClick(size, submitted, numbers, selectedCount, board, room, model, index)
            }
        } else if (getBoard(board).cells.none { it.number == 0 }) {
            // Lines and the winner highlight both come from marked, so a call still awaiting this
            // player's confirmation counts toward neither. Taps work only in the PLAYING phase and
            // go to the same handler the timeout uses.
            BoardGrid(
                columns = size,
                numbers = getBoard(board).cells.map { it.number },
                markedNumbers = marked,
                highlightedNumbers = setOfNotNull(getAiHintNumber(aiHintNumber)),
                winnerLineNumbers = computeCompletedLines(marked, getBoard(board)).flatten().toSet(),
                style = boardStyle,
                lastCalledNumber = room.lastCalledNumber,
                clickEnabled = isPlaying,
                onCellClick = { OnlineGameScreen_onNumberClick(room, isMyTurn, calledNumbers, model, alreadyConfirmed, it) },
            )
        } else {
            CircularProgressIndicator(color = colorScheme.primary)
        }
    }

    // Only leaving after the finish hides this card. The rank line is omitted when the rankings
    // hold no entry for this player.
    if (isResultShowing(resultShowing)) {
        val myRank = room.rankings.firstOrNull { it.playerId == localPlayerId }?.rank
        MultiplayerResultCard(
            title = if (room.winnerId == localPlayerId) "Victory!" else room.winnerName?.let { "$it wins" } ?: "No winner",
            rankLine = myRank?.let { "Your rank: $it of ${players.size}" },
            settled = economy.economySettled,
            earned = economy.earned,
            offer = economy.postGameAdOffer,
            offerClaimed = economy.postGameAdClaimed,
            offerAwarded = economy.postGameAdAwarded,
            onClaimOffer = { monetizationViewModel.showRewarded { model.claimMultiplayerPostGameAd() } },
            onPlayAgain = {
                OnlineGameScreen_onPlayAgain(me?.bet ?: MultiplayerMatchRules.MIN_BET_TIER, model, coinsState, topUpViewModel, insufficientCoinsMessage, onGameFinished, exitRequested)
            },
            onLeave = { OnlineGameScreen_onLeaveAfterFinish(model, resultShowing, onGameFinished, exitRequested) },
        )
    }
    // Opened by back or the leave button. Confirming leaves the room and exits, while dismissing
    // only closes the dialog.
    if (isExitConfirmed(exitConfirmed)) {
        GanguConfirmDialog(
            title = "Leave the game?",
            message = "You leave the room and this match.",
            confirmLabel = "Leave",
            destructive = true,
            onConfirm = { OnlineGameScreen_onLeaveConfirmed(model, exitConfirmed, onGameFinished, exitRequested) },
            onDismiss = { setExitConfirmed(exitConfirmed, false) },
        )
    }
    // The list offers every player except this one. The selected value is matched against
    // playerId, and a target's board is built only from a full-length list; otherwise no board is
    // passed and the marks are still sent.
    if (isConfirmDialogVisible(confirmDialogVisible)) {
        val target = players.firstOrNull { it.playerId == getSpyTargetName(spyTargetName) }
        SpyDialog(
            title = "Spy",
            players = players.filter { it.playerId != localPlayerId }.map { SpyPlayer(it.playerId, it.displayName) },
            selectedPlayerId = target?.playerId,
            board = target?.boardNumbers?.takeIf { it.size == size * size }?.let { buildBoardFromNumbers(size, it) },
            markedNumbers = target?.markedNumbers.orEmpty().toSet(),
            boardStyle = boardStyle,
            onSelectPlayer = { setSpyTarget(spyTargetName, it) },
            onBackToList = { setSpyTarget(spyTargetName, null) },
            onDismiss = {
                setSpyTarget(spyTargetName, null)
                setConfirmDialogVisible(confirmDialogVisible, false)
            },
        )
    }
    // A non-empty sheetMode holds the id of an item the player tried to use without owning it.
    // Buying records that id in lastConsumable and clears sheetMode, and dismissing also clears
    // it.
    if (getPendingConsumable(sheetMode).isNotEmpty()) {
        ConsumablePurchaseDialog(
            consumableId = getPendingConsumable(sheetMode),
            onBuy = { OnlineGameScreen_onBuyConsumable(storeViewModel, lastConsumable, sheetMode, it) },
            onDismiss = { setPendingConsumable(sheetMode, "") },
        )
    }
    // The required amount is recomputed from this player's bet, or from the minimum tier when the
    // local player is not in the list.
    if (getInsufficientCoinsMessage(insufficientCoinsMessage).isNotEmpty()) {
        InsufficientCoinsDialog(
            requiredCoins = MultiplayerMatchRules.requiredCoinsForBet(me?.bet ?: MultiplayerMatchRules.MIN_BET_TIER),
            message = getInsufficientCoinsMessage(insufficientCoinsMessage),
            adTopupsRemaining = adTopupsRemaining,
            onWatchAd = { OnlineGameScreen_onWatchAdTopUp(monetizationViewModel, topUpViewModel) },
            onDismiss = { setInsufficientCoinsMessage(insufficientCoinsMessage, "") },
        )
    }
    // Any error from the store flow is shown on top of the screen, and dismissing it calls
    // dismissError on the view model.
    storeError?.let { StoreErrorDialog(it) { storeViewModel.dismissError() } }
}
