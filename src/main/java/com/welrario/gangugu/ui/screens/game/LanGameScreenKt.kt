/*
 * Runs one LAN match on this device: the player's grid is filled, either by hand or shuffled at
 * once, then players call and mark numbers in turns, and a result card appears when the match
 * ends. LanGameScreen holds all per-match state in Compose state objects keyed by the room id and
 * passes them to the top-level helpers. Those helpers change the state and tell LanLobbyViewModel
 * about fills, calls, confirmations, line counts and exits. Effects keyed on room fields run the
 * turn timer, line reports, final stats, the coin settlement and message timeouts. Every exit path
 * goes through requestExitToRoom, which runs the exit callback only once.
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
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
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
import com.welrario.gangugu.ui.screens.game.components.calculateLineStats
import com.welrario.gangugu.ui.screens.game.components.computeCompletedLines
import com.welrario.gangugu.ui.screens.game.components.countCompletedLines
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlinx.coroutines.delay

/**
 * Each one-line accessor here reads or writes .value on the state it is given. Click lambdas and
 * effects therefore see the value current when they run, not a copy taken when the screen was
 * composed.
 */
private fun getRoomState(state: State<LanRoomState>): LanRoomState { return state.value }

private fun getEconomyState(state: State<LanLobbyViewModel.MultiplayerEconomyState>): LanLobbyViewModel.MultiplayerEconomyState { return state.value }

private fun getBoardStyle(state: State<BoardStyle>): BoardStyle { return state.value }

private fun getLongValue(state: State<Long>): Long { return state.value }

private fun getStoreData(state: State<StoreData>): StoreData { return state.value }

private fun getStringValue(state: State<String>): String { return state.value }

private fun canUseAiMove(state: State<Boolean>): Boolean { return state.value }

private fun getSecondStringValue(state: State<String>): String { return state.value }

private fun getPlayerBoards(state: State<Map<String, List<Int>>>): Map<String, List<Int>> { return state.value }

private fun isExitRequested(state: MutableState<Boolean>): Boolean { return state.value }

private fun setExitRequested(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isLeaveDialogOpen(state: MutableState<Boolean>): Boolean { return state.value }

private fun setLeaveDialogOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Runs the exit callback only once, even if several exit paths fire.
private fun requestExitToRoom(onDismissBoard: () -> Unit, exitRequested: MutableState<Boolean>) {
    // The flag is set before the callback runs, so any exit path that fires while onDismissBoard
    // is running finds it already taken.
    if (!isExitRequested(exitRequested)) {
        setExitRequested(exitRequested, true)
        onDismissBoard()
    }
}

private fun getSelectedNumber(state: MutableState<Int?>): Int? { return state.value }

private fun isSelectionLocked(state: MutableState<Boolean>): Boolean { return state.value }

private fun setSelectionLocked(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isHintShown(state: MutableState<Boolean>): Boolean { return state.value }

private fun setHintShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isSpyActive(state: MutableState<Boolean>): Boolean { return state.value }

private fun setSpyActive(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getBoard(state: MutableState<Board>): Board { return state.value }

private fun getGridValues(state: MutableState<List<Int>>): List<Int> { return state.value }

private fun getFilledCount(state: MutableState<Int>): Int { return state.value }

private fun setFilledCount(state: MutableState<Int>, count: Int) { state.value = count }

private fun isGridFilled(state: MutableState<Boolean>): Boolean { return state.value }

private fun setGridFilled(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isPlayerBoardReported(state: MutableState<Boolean>): Boolean { return state.value }

private fun setPlayerBoardReported(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getMarkedNumbers(state: MutableState<Set<Int>>): Set<Int> { return state.value }

private fun getMarkedGroups(state: MutableState<Set<Set<Int>>>): Set<Set<Int>> { return state.value }

private fun getCompletedLines(state: MutableState<Set<Int>>): Set<Int> { return state.value }

private fun getTimeLimit(state: MutableState<Int>): Int { return state.value }

private fun setTimeLimit(state: MutableState<Int>, seconds: Int) { state.value = seconds }

private fun getSecondsLeft(state: MutableState<Int>): Int { return state.value }

private fun setSecondsLeft(state: MutableState<Int>, seconds: Int) { state.value = seconds }

private fun getExtendCharges(state: MutableState<Int>): Int { return state.value }

private fun setExtendCharges(state: MutableState<Int>, charges: Int) { state.value = charges }

private fun getHintNumber(state: MutableState<Int?>): Int? { return state.value }

private fun isSpyEffectOn(state: MutableState<Boolean>): Boolean { return state.value }

private fun setSpyEffectOn(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getSpyTarget(state: MutableState<String?>): String? { return state.value }

private fun getPendingConsumable(state: MutableState<String?>): String? { return state.value }

private fun getLastConsumable(state: MutableState<String?>): String? { return state.value }

private fun getErrorMessage(state: MutableState<String?>): String? { return state.value }

private fun isTimerPaused(state: MutableState<Boolean>): Boolean { return state.value }

private fun setTimerPaused(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isResultShown(state: MutableState<Boolean>): Boolean { return state.value }

private fun setResultShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isAnswerLocked(state: MutableState<Boolean>): Boolean { return state.value }

private fun setAnswerLocked(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isConfirmDialogOpen(state: MutableState<Boolean>): Boolean { return state.value }

private fun setConfirmDialogOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isMenuOpen(state: MutableState<Boolean>): Boolean { return state.value }

private fun setMenuOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getPhase(state: MutableState<LanGamePhase>): LanGamePhase { return state.value }

/**
 * Asks findBestHintNumber for a number, given the board, every called number and the player's
 * marks. A null result leaves the current hint as it is. A non-null hint is highlighted and then
 * cleared by the hint timeout effect in LanGameScreen.
 */
private fun applyAiMoveHint(roomState: LanRoomState, savedMarks: Set<Int>, board: MutableState<Board>, hintNumber: MutableState<Int?>) {
    val bestN = com.welrario.gangugu.ui.screens.game.components.findBestHintNumber(getBoard(board), roomState.calledNumbers.toSet(), savedMarks)
    if (bestN != null) setHintNumber(hintNumber, bestN)
}

private fun tryUseAiMove(
    canRevealAnswers: Boolean,
    inventory: Int,
    storeViewModel: StoreViewModel,
    aiMoveState: State<Boolean>,
    consumableMessage: MutableState<String?>,
    roomState: LanRoomState,
    savedMarks: Set<Int>,
    board: MutableState<Board>,
    hintNumber: MutableState<Int?>
) {
    // The screen passes isPlaying here, so the AI hint does nothing outside the PLAYING phase.
    if (!canRevealAnswers) return
    // The purchase prompt opens only when the player is not premium and owns none. A premium
    // player with zero inventory still goes on to consumeConsumable.
    if (!canUseAiMove(aiMoveState) && inventory <= 0) {
        setConsumableMessage(consumableMessage, "ai")
        return
    }
    // The hint and the sound happen only if the store reports that the consumable was consumed;
    // otherwise nothing changes.
    if (storeViewModel.consumeConsumable("ai")) {
        SoundManager.play(SoundEffect.USING_FEATURE)
        applyAiMoveHint(roomState, savedMarks, board, hintNumber)
    }
}

private fun tryUseExtendTime(
    canUseExtendTime: Boolean,
    inventory: Int,
    storeViewModel: StoreViewModel,
    extendCharges: MutableState<Int>,
    consumableMessage: MutableState<String?>,
    secondsLeft: MutableState<Int>,
    timeLimit: MutableState<Int>
) {
    // Two gates apply: an action must be pending, and this match must have charges left. Charges
    // start at MaxExtendUsesPerMatch and drop by one only after a successful consume.
    if (canUseExtendTime && getExtendCharges(extendCharges) > 0) {
        if (inventory <= 0) {
            setConsumableMessage(consumableMessage, "et")
        } else if (storeViewModel.consumeConsumable("et")) {
            SoundManager.play(SoundEffect.USING_FEATURE)
            // The countdown is set to 10 of 10, which fills the progress bar. The timer loop reads
            // secondsLeft on every tick, so it continues counting down from 10 without restarting.
            setSecondsLeft(secondsLeft, 10)
            setTimeLimit(timeLimit, 10)
            setExtendCharges(extendCharges, getExtendCharges(extendCharges) - 1)
        }
    }
}

private fun tryUseSpy(
    isPlayerReady: Boolean,
    inventory: Int,
    storeViewModel: StoreViewModel,
    consumableMessage: MutableState<String?>,
    spyTarget: MutableState<String?>,
    spyEffectOn: MutableState<Boolean>
) {
    // The screen passes isPlaying as isPlayerReady, so spying is possible only while the match is
    // in the PLAYING phase.
    if (!isPlayerReady) return
    val amount = inventory
    if (amount <= 0) {
        setConsumableMessage(consumableMessage, "spy")
    } else if (storeViewModel.consumeConsumable("spy")) {
        SoundManager.play(SoundEffect.USING_FEATURE)
        // Clearing the target first makes SpyDialog open on the player list rather than on a board
        // left over from an earlier use.
        setSpyTarget(spyTarget, null)
        setSpyEffectOn(spyEffectOn, true)
    }
}

private fun isExitDialogOpen(state: MutableState<Boolean>): Boolean { return state.value }

private fun setExitDialogOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isSettingsOpen(state: MutableState<Boolean>): Boolean { return state.value }

private fun setSettingsOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isStoreOpen(state: MutableState<Boolean>): Boolean { return state.value }

private fun setStoreOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isPlayerReady(state: MutableState<Boolean>): Boolean { return state.value }

private fun setPlayerReady(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isPlayerTurn(state: MutableState<Boolean>): Boolean { return state.value }

private fun setPlayerTurn(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Writes the next running number into an empty cell; once all cells are filled the grid is reported.
internal fun fillGridCell(
    boardSize: Int,
    model: LanLobbyViewModel,
    gridFilled: MutableState<Boolean>,
    values: MutableState<List<Int>>,
    filledCount: MutableState<Int>,
    board: MutableState<Board>,
    boardReported: MutableState<Boolean>,
    cellIndex: Int
) {
    // Cells holding 0 are empty. A click is ignored once the grid is filled, for an index outside
    // the grid, or for a cell that already holds a number.
    if (isGridFilled(gridFilled) || cellIndex !in getGridValues(values).indices || getGridValues(values)[cellIndex] != 0) return
    // filledCount is the next number to place and starts at 1. On a 5x5 grid it can reach 26, and
    // at that point no number is left to place.
    if (getFilledCount(filledCount) > boardSize * boardSize) return
    // The list is copied, changed and frozen again so the state receives a new value and
    // recomposes; editing the old list in place would not notify Compose.
    setGridValues(values, getGridValues(values).toMutableList().also { it[cellIndex] = getFilledCount(filledCount) }.toList())
    setFilledCount(filledCount, getFilledCount(filledCount) + 1)
    // Rebuilds every board cell from the values list by index, so the board used for line checks
    // matches the grid the player sees.
    setBoard(board, getBoard(board).copy(cells = getBoard(board).cells.mapIndexed { i, cell ->
        cell.copy(number = getGridValues(values)[i])
    }))
    // Example on a 5x5 grid: after the 25th placement filledCount is 26, and 26 > 25, so the grid
    // is marked filled and reported.
    if (getFilledCount(filledCount) > boardSize * boardSize && !isGridFilled(gridFilled)) {
        setGridFilled(gridFilled, true)
        model.reportGridFillDone()
        // boardReported is shared with the automatic shuffle in LanGameScreen, so the board is
        // sent to the lobby only once whichever path fills it.
        if (!isPlayerBoardReported(boardReported)) {
            model.reportPlayerBoard(getGridValues(values))
            setPlayerBoardReported(boardReported, true)
        }
    }
}

// Before any number is called the player on turn picks one; afterwards only the last called number can be marked.
internal fun handleNumberClick(
    roomState: LanRoomState,
    isPlayerTurn: Boolean,
    model: LanLobbyViewModel,
    markedNumbers: MutableState<Set<Int>>,
    selectedNumber: MutableState<Int?>,
    errorMessage: MutableState<String?>,
    number: Int
) {
    // A non-null lastCalledNumber means a call is waiting for confirmation; null means the player
    // on turn still has to call a number.
    val lastCalled = roomState.lastCalledNumber
    if (lastCalled != null) {
        // The called number is marked only once. If it is already marked, the click falls through
        // to the turn check below.
        if (number == lastCalled && number !in getMarkedNumbers(markedNumbers)) {
            setMarkedNumbers(markedNumbers, getMarkedNumbers(markedNumbers) + number); setSelectedNumber(selectedNumber, number)
            model.confirmLanNumber(number)
        } else if (!isPlayerTurn) {
            setErrorMessage(errorMessage, "You clicked wrong number.")
            SoundManager.play(SoundEffect.WRONG_BUTTON_CLICKED)
            model.confirmLanNumber(number)
        }
        // While a call is pending, the free-choice branch below is never reached, even on the
        // player's turn.
        return
    }
    // Only the player on turn may call a number, and only one not yet marked. The number is marked
    // locally before the lobby is told about it.
    if (!isPlayerTurn || number in getMarkedNumbers(markedNumbers)) return
    setMarkedNumbers(markedNumbers, getMarkedNumbers(markedNumbers) + number); setSelectedNumber(selectedNumber, number)
    model.onLanNumberClicked(number)
}

/**
 * Records which consumable was bought, starts the purchase, and clears the pending id so
 * ConsumablePurchaseDialog closes.
 */
private fun buyConsumableAndClear(storeViewModel: StoreViewModel, lastConsumable: MutableState<String?>, consumableMessage: MutableState<String?>, consumableId: String) {
    setLastConsumable(lastConsumable, consumableId); storeViewModel.buyConsumable(consumableId); setConsumableMessage(consumableMessage, null)
}

private fun exitRoomFromExitDialog(model: LanLobbyViewModel, exitDialogOpen: MutableState<Boolean>, onDismissBoard: () -> Unit, exitRequested: MutableState<Boolean>) {
    // The dialog is closed and the room is left before the exit callback runs. requestExitToRoom
    // still guards against a second exit.
    setExitDialogOpen(exitDialogOpen, false); model.leaveRoom(); requestExitToRoom(onDismissBoard, exitRequested)
}

private fun exitRoomFromSettingsDialog(model: LanLobbyViewModel, settingsOpen: MutableState<Boolean>, onDismissBoard: () -> Unit, exitRequested: MutableState<Boolean>) {
    setSettingsOpen(settingsOpen, false); model.leaveRoom(); requestExitToRoom(onDismissBoard, exitRequested)
}

private fun setSelectedNumber(state: MutableState<Int?>, num: Int?) { state.value = num }
private fun setBoard(state: MutableState<Board>, b: Board) { state.value = b }
private fun setGridValues(state: MutableState<List<Int>>, vals: List<Int>) { state.value = vals }
private fun setMarkedNumbers(state: MutableState<Set<Int>>, marks: Set<Int>) { state.value = marks }
private fun setMarkedGroups(state: MutableState<Set<Set<Int>>>, groups: Set<Set<Int>>) { state.value = groups }
private fun setCompletedLines(state: MutableState<Set<Int>>, lines: Set<Int>) { state.value = lines }
private fun setHintNumber(state: MutableState<Int?>, n: Int?) { state.value = n }
private fun setSpyTarget(state: MutableState<String?>, name: String?) { state.value = name }
private fun setConsumableMessage(state: MutableState<String?>, s: String?) { state.value = s }
private fun setLastConsumable(state: MutableState<String?>, s: String?) { state.value = s }
private fun setErrorMessage(state: MutableState<String?>, s: String?) { state.value = s }
private fun setPhase(state: MutableState<LanGamePhase>, lanGamePhase: LanGamePhase) { state.value = lanGamePhase }

/**
 * A LAN match on this device's board: fill (by hand when the player chose manual filling), then
 * calls and confirmations in turn, then the result card. Every way out leaves through
 * onGameFinished, once.
 */
@Composable
fun LanGameScreen(
    lanRoomId: String,
    lanLobbyViewModel: LanLobbyViewModel,
    onGameFinished: () -> Unit,
    onNavigateToSettings: () -> Unit,
) {
    val model = lanLobbyViewModel
    // The color scheme is read once here so the early-return branch and the sound icon lambda can
    // both use it.
    val colorScheme = MaterialTheme.colorScheme
    val storeViewModel: StoreViewModel = hiltViewModel()
    val topUpViewModel: TopUpViewModel = hiltViewModel()
    val monetizationViewModel: MonetizationViewModel = hiltViewModel()
    val roomState by model.roomState.collectAsState()
    val localPlayerId by model.localPlayerId.collectAsState()
    val playerBoards = model.playerBoards.collectAsState()
    val economy by model.multiplayerEconomy.collectAsState()
    val boardStyle by BoardStyleManager.currentBoardStyle.collectAsState()
    val store by storeViewModel.store.collectAsState()
    val storeError by storeViewModel.error.collectAsState()
    val isPremium = storeViewModel.isPremium.collectAsState()
    val balance by storeViewModel.balance.collectAsState()
    val adTopupsRemaining by topUpViewModel.adTopupsRemaining.collectAsState()

    // State remembered with lanRoomId as the key is created again when the room id changes, so a
    // new match never inherits flags or marks from the previous one.
    val exitRequested = remember(lanRoomId) { mutableStateOf(false) }
    val exitDialogOpen = remember(lanRoomId) { mutableStateOf(false) }
    // This state has no key, so the sound toggle survives a change of room id. It starts from
    // SoundManager's current setting.
    val soundOn = remember { mutableStateOf(SoundManager.isSoundOn()) }
    val room = roomState
    // A room that is gone (left, or the host closed it) sends the player back.
    if (room == null) {
        // A LaunchedEffect keyed on Unit runs once while the room is null. The spinner is shown
        // until the caller navigates away.
        LaunchedEffect(Unit) { requestExitToRoom(onGameFinished, exitRequested) }
        Box(Modifier.fillMaxSize().background(colorScheme.background), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = colorScheme.primary)
        }
        // The early return skips every remember below. Those states are created on the first
        // composition that has a non-null room.
        return
    }
    // The grid size comes from the room. The values and board states below are sized from it only
    // when first created for this room id.
    val size = room.gridSize
    // Null when the local player is missing from the player list. Effects that need the bet or the
    // fill mode then do nothing.
    val me = room.players.firstOrNull { it.id == localPlayerId }
    val values = remember(lanRoomId) { mutableStateOf(List(size * size) { 0 }) }
    val board = remember(lanRoomId) { mutableStateOf(Board.createEmpty(size)) }
    // The next number to place. It starts at 1 so the PLACE title shows the number the next tap
    // will write.
    val filledCount = remember(lanRoomId) { mutableStateOf(1) }
    val gridFilled = remember(lanRoomId) { mutableStateOf(false) }
    val boardReported = remember(lanRoomId) { mutableStateOf(false) }
    val markedNumbers = remember(lanRoomId) { mutableStateOf(emptySet<Int>()) }
    val selectedNumber = remember(lanRoomId) { mutableStateOf<Int?>(null) }
    val errorMessage = remember(lanRoomId) { mutableStateOf<String?>(null) }
    val secondsLeft = remember(lanRoomId) { mutableStateOf(BaseTurnSeconds) }
    val timeLimit = remember(lanRoomId) { mutableStateOf(BaseTurnSeconds) }
    val extendCharges = remember(lanRoomId) { mutableStateOf(MaxExtendUsesPerMatch) }
    val hintNumber = remember(lanRoomId) { mutableStateOf<Int?>(null) }
    val spyEffectOn = remember(lanRoomId) { mutableStateOf(false) }
    val spyTarget = remember(lanRoomId) { mutableStateOf<String?>(null) }
    val consumableMessage = remember(lanRoomId) { mutableStateOf<String?>(null) }
    val lastConsumable = remember(lanRoomId) { mutableStateOf<String?>(null) }
    val insufficientCoinsMessage = remember(lanRoomId) { mutableStateOf("") }
    // Stops the coin settlement from running a second time when the rankings are emitted again.
    val settled = remember(lanRoomId) { mutableStateOf(false) }

    val isPlaying = room.phase == LanGamePhase.PLAYING
    // The null check keeps a null turn id from matching a null local id.
    val isMyTurn = room.currentTurnPlayerId != null && room.currentTurnPlayerId == localPlayerId
    val lastCalled = room.lastCalledNumber
    // The player has something to do: call a number on their turn, or mark the pending call.
    val actionPending = isPlaying && gridFilled.value &&
        ((lastCalled == null && isMyTurn) || (lastCalled != null && lastCalled !in getMarkedNumbers(markedNumbers)))

    // Each match starts from a cleared result; the entry fee is taken once, when its screen opens.
    LaunchedEffect(lanRoomId) {
        // me is read when this effect first runs for the room id. If the local player is not yet
        // in the list at that moment, no entry fee is charged for this room.
        model.clearMultiplayerEconomy()
        me?.let { model.chargeEntryFee(it.bet) }
    }
    // Players without manual filling get a shuffled board at once.
    LaunchedEffect(lanRoomId, me?.isManualGridEnabled) {
        // Also keyed on the manual-fill flag, so switching it off later still produces a board.
        // boardReported keeps this from replacing a board that was already sent.
        if (me != null && !me.isManualGridEnabled && !isPlayerBoardReported(boardReported)) {
            // Example for a 5x5 grid: a random order of 1..25, laid out row by row by
            // buildBoardFromNumbers.
            val numbers = (1..size * size).shuffled()
            setGridValues(values, numbers)
            setBoard(board, buildBoardFromNumbers(size, numbers))
            setGridFilled(gridFilled, true)
            model.reportPlayerBoard(numbers)
            setPlayerBoardReported(boardReported, true)
        }
    }
    // Any change in pending state, call or turn cancels the running countdown and starts a new
    // one. The finally block stops the warning sound on cancellation as well as on timeout.
    LaunchedEffect(actionPending, lastCalled, room.currentTurnPlayerId) {
        SoundManager.stopTimerWarning()
        try {
            // Returning inside try still runs finally, so the warning is stopped even when there
            // is nothing to time.
            if (!actionPending) return@LaunchedEffect
            setTimeLimit(timeLimit, BaseTurnSeconds)
            setSecondsLeft(secondsLeft, BaseTurnSeconds)
            while (getSecondsLeft(secondsLeft) > 0) {
                delay(1000)
                setSecondsLeft(secondsLeft, getSecondsLeft(secondsLeft) - 1)
                // A tick sound plays on the last three seconds: with 10 seconds it plays at 3, 2
                // and 1, and not when the count reaches 0.
                if (getSecondsLeft(secondsLeft) in 1..3) SoundManager.play(SoundEffect.TIMER_TICK)
            }
            // Time out: the pending call is marked, or a random unmarked number is called.
            val pick = lastCalled ?: getGridValues(values).filter { it !in getMarkedNumbers(markedNumbers) }.randomOrNull()
            // Uses room and isMyTurn as they were when this effect started, so handleNumberClick
            // follows the same branch a click would have taken at that moment.
            pick?.let { handleNumberClick(room, isMyTurn, model, markedNumbers, selectedNumber, errorMessage, it) }
        } finally {
            SoundManager.stopTimerWarning()
        }
    }
    // A mark that completes five lines claims the win for the last called number.
    LaunchedEffect(markedNumbers.value) {
        // Runs after every change to the marks, including ones made by the timer.
        val lines = computeCompletedLines(getMarkedNumbers(markedNumbers), getBoard(board))
        // Uses the last called number. Before any number has been called, it falls back to the
        // number this player selected.
        val number = room.calledNumbers.lastOrNull() ?: getSelectedNumber(selectedNumber)
        if (isPlaying && lines.size >= 5 && number != null) {
            // Sends the line count, the number of marks and the count of distinct numbers in
            // completed lines. Two crossing five-cell lines share one cell, so they count 9.
            model.reportLinesCompleted(number, lines.size, getMarkedNumbers(markedNumbers).size, lines.flatten().toSet().size)
        }
    }
    LaunchedEffect(room.phase) {
        // The effect runs on every phase change, but stats are reported and the victory or loss
        // sound is played only on entering FINISHED.
        if (room.phase == LanGamePhase.FINISHED) {
            val marks = getMarkedNumbers(markedNumbers)
            val stats = calculateLineStats(marks, getBoard(board))
            model.reportFinalLines(countCompletedLines(marks, getBoard(board)), stats.count5Plus, stats.count4, stats.count3, stats.count2)
            SoundManager.play(if (room.winnerId == localPlayerId) SoundEffect.VICTORY else SoundEffect.LOSE)
        }
    }
    // The coins are settled once, when the host's rankings arrive.
    LaunchedEffect(room.rankings) {
        // Settles only once FINISHED, a rank for this player and the local player are all present.
        // The settled flag then blocks any later ranking update.
        val myRank = room.rankings.firstOrNull { it.playerId == localPlayerId }?.rank
        if (room.phase == LanGamePhase.FINISHED && myRank != null && me != null && !settled.value) {
            settled.value = true
            model.settleMultiplayerEconomy(
                myRank = myRank,
                playerCount = room.players.size,
                bet = me.bet,
                winnerName = room.winnerName ?: "",
                moves = room.calledNumbers.size,
                isNoWinner = room.winnerId == null,
                isEliminated = false,
            )
        }
    }
    // The interstitial is asked for once this match's result has settled.
    PostGameInterstitial(monetizationViewModel, lanRoomId, settled.value && economy.economySettled, isPremium.value, economy.playSpecialLossSound)
    // Keyed on the hint value: a new hint restarts the delay, and setting null ends the effect
    // without a further delay.
    LaunchedEffect(hintNumber.value) {
        if (getHintNumber(hintNumber) != null) {
            delay(HintHighlightDurationMs)
            setHintNumber(hintNumber, null)
        }
    }
    // Each new error message stays up for HintHighlightDurationMs and then clears itself. A
    // different message arriving first restarts the delay.
    LaunchedEffect(errorMessage.value) {
        if (getErrorMessage(errorMessage) != null) {
            delay(HintHighlightDurationMs)
            setErrorMessage(errorMessage, null)
        }
    }

    // The back button only opens the leave dialog; leaving happens on its confirm.
    BackHandler { setExitDialogOpen(exitDialogOpen, true) }

    GameScreenFrame(
        title = when {
            // During filling, a player with an unfilled grid sees the next number to place, for
            // example PLACE 7 after six cells. A player whose grid is filled waits for the others.
            room.phase == LanGamePhase.FILLING && !gridFilled.value -> "PLACE ${getFilledCount(filledCount)}"
            room.phase == LanGamePhase.FILLING -> "WAITING FOR OTHER PLAYERS"
            isMyTurn -> "YOUR TURN"
            else -> room.players.firstOrNull { it.id == room.currentTurnPlayerId }?.name?.let { "$it'S TURN" } ?: ""
        },
        subtitle = room.roomName,
        lines = countCompletedLines(getMarkedNumbers(markedNumbers), getBoard(board)),
        progress = getSecondsLeft(secondsLeft) / getTimeLimit(timeLimit).toFloat(),
        boardStyle = boardStyle,
        lastCalled = room.calledNumbers.lastOrNull(),
        remaining = size * size - room.calledNumbers.size,
        message = getErrorMessage(errorMessage),
        soundIcon = { LanGameScreenSoundIcon(colorScheme, soundOn)() },
        onSoundClick = {
            soundOn.value = !soundOn.value
            SoundManager.enableSound(soundOn.value)
        },
        onNavigateToSettings = onNavigateToSettings,
        onLeaveClick = { setExitDialogOpen(exitDialogOpen, true) },
        consumables = {
            MultiplayerConsumables(
                store = store,
                aiPremium = isPremium.value,
                isPlaying = isPlaying,
                etEnabled = actionPending && getExtendCharges(extendCharges) > 0,
                onAiClick = { tryUseAiMove(isPlaying, it, storeViewModel, isPremium, consumableMessage, room, getMarkedNumbers(markedNumbers), board, hintNumber) },
                onEtClick = { tryUseExtendTime(actionPending, it, storeViewModel, extendCharges, consumableMessage, secondsLeft, timeLimit) },
                onSpyClick = { tryUseSpy(isPlaying, it, storeViewModel, consumableMessage, spyTarget, spyEffectOn) },
            )
        },
    ) {
        // The manual grid is shown only while filling is unfinished. Players whose board was
        // shuffled automatically go straight to the marking grid.
        if (room.phase == LanGamePhase.FILLING && !gridFilled.value) {
            ManualFillGrid(columns = size, numbers = getGridValues(values), style = boardStyle) { index ->
                fillGridCell(size, model, gridFilled, values, filledCount, board, boardReported, index)
            }
        } else {
            // Shows marks, the hint, every number in a completed line, the last call and the
            // player's last mark. Clicks are accepted only while playing with a filled grid.
            BoardGrid(
                columns = size,
                numbers = getGridValues(values),
                markedNumbers = getMarkedNumbers(markedNumbers),
                highlightedNumbers = setOfNotNull(getHintNumber(hintNumber)),
                winnerLineNumbers = computeCompletedLines(getMarkedNumbers(markedNumbers), getBoard(board)).flatten().toSet(),
                style = boardStyle,
                lastCalledNumber = lastCalled,
                lastMarkedNumber = getSelectedNumber(selectedNumber),
                clickEnabled = isPlaying && gridFilled.value,
                onCellClick = { handleNumberClick(room, isMyTurn, model, markedNumbers, selectedNumber, errorMessage, it) },
            )
        }
    }

    // The card is drawn over the board once the phase is FINISHED. Its coin fields stay unsettled
    // until the settlement effect above has run.
    if (room.phase == LanGamePhase.FINISHED) {
        val myRank = room.rankings.firstOrNull { it.playerId == localPlayerId }?.rank
        MultiplayerResultCard(
            title = if (room.winnerId == localPlayerId) "Victory!" else room.winnerName?.let { "$it wins" } ?: "No winner",
            rankLine = myRank?.let { "Your rank: $it of ${room.players.size}" },
            settled = economy.economySettled,
            earned = economy.earned,
            offer = economy.postGameAdOffer,
            offerClaimed = economy.postGameAdClaimed,
            offerAwarded = economy.postGameAdAwarded,
            onClaimOffer = { monetizationViewModel.showRewarded { model.claimMultiplayerPostGameAd() } },
            onPlayAgain = {
                val required = MultiplayerMatchRules.requiredCoinsForBet(me?.bet ?: MultiplayerMatchRules.MIN_BET_TIER)
                if (balance < required) {
                    // The dialog is driven by insufficientCoinsMessage, which is the state shown
                    // below that gates InsufficientCoinsDialog.
                    showInsufficientCoinsDialog(topUpViewModel, insufficientCoinsMessage, "You need at least $required coins to play this bet tier again.")
                } else {
                    // The lobby is told this is a replay and the player is marked ready before the
                    // screen exits, and it exits only once.
                    model.markReturningFromPlayAgain()
                    model.setReady(true)
                    requestExitToRoom(onGameFinished, exitRequested)
                }
            },
            onLeave = { exitRoomFromExitDialog(model, exitDialogOpen, onGameFinished, exitRequested) },
        )
    }
    // This one dialog is shared by the back button and the leave button. Confirming leaves the
    // room and exits.
    if (isExitDialogOpen(exitDialogOpen)) {
        GanguConfirmDialog(
            title = "Leave the game?",
            message = "You leave the room and this match.",
            confirmLabel = "Leave",
            destructive = true,
            onConfirm = { exitRoomFromExitDialog(model, exitDialogOpen, onGameFinished, exitRequested) },
            onDismiss = { setExitDialogOpen(exitDialogOpen, false) },
        )
    }
    // The target's board is rebuilt from the numbers the lobby holds for that player. Every called
    // number is passed as marked, not that player's own marks.
    if (isSpyEffectOn(spyEffectOn)) {
        SpyDialog(
            title = "Spy",
            players = room.players.filter { it.id != localPlayerId }.map { SpyPlayer(it.id, it.name) },
            selectedPlayerId = getSpyTarget(spyTarget),
            board = getSpyTarget(spyTarget)?.let { id -> getPlayerBoards(playerBoards)[id]?.let { buildBoardFromNumbers(size, it) } },
            markedNumbers = room.calledNumbers.toSet(),
            boardStyle = boardStyle,
            onSelectPlayer = { setSpyTarget(spyTarget, it) },
            onBackToList = { setSpyTarget(spyTarget, null) },
            onDismiss = {
                setSpyTarget(spyTarget, null)
                setSpyEffectOn(spyEffectOn, false)
            },
        )
    }
    // The pending value is a consumable id set by the try helpers when the player owns none.
    // Buying or dismissing clears it.
    getPendingConsumable(consumableMessage)?.let { id ->
        ConsumablePurchaseDialog(
            consumableId = id,
            onBuy = { buyConsumableAndClear(storeViewModel, lastConsumable, consumableMessage, it) },
            onDismiss = { setConsumableMessage(consumableMessage, null) },
        )
    }
    // An empty string means the dialog is closed. Any non-empty message opens it, and dismissing
    // resets the message to empty.
    if (insufficientCoinsMessage.value.isNotEmpty()) {
        InsufficientCoinsDialog(
            requiredCoins = MultiplayerMatchRules.requiredCoinsForBet(me?.bet ?: MultiplayerMatchRules.MIN_BET_TIER),
            message = insufficientCoinsMessage.value,
            adTopupsRemaining = adTopupsRemaining,
            onWatchAd = { monetizationViewModel.showRewarded { topUpViewModel.watchAdTopup250() } },
            onDismiss = { insufficientCoinsMessage.value = "" },
        )
    }
    // Shows whatever store error is current, and clears it in the store view model when dismissed.
    storeError?.let { StoreErrorDialog(it) { storeViewModel.dismissError() } }
}
