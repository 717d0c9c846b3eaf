/*
 * Runs a quick online match screen from QuickOnlineViewModel's match state, drawing only a spinner
 * until the first state arrives. Local states keyed on the room or round hold the manual fill, the
 * hint count, the highlighted hint and the turn timer. Effects keyed on the turn, call count,
 * phase and round drive the countdown, the result sounds and the hint highlight. A hint tap marks
 * a request in flight and passes QuickOnlineHintViewModel a QuickHintResultCallback. Its arguments
 * follow the order of handleQuickHintResult's parameters, and that function updates the screen's
 * states with the answer. Dialogs for leaving, rematch, lost connection and the hint upsell are
 * drawn above the frame.
 */
package com.welrario.gangugu.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.core.design.BoardStyleManager
import com.welrario.gangugu.data.online.QuickHintApiResult
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlineMatchState
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlinePhase
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.quickonline.QuickOnlineHintViewModel
import com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.ui.components.BoardGrid
import com.welrario.gangugu.ui.components.GanguConfirmDialog
import com.welrario.gangugu.ui.components.GanguErrorDialog
import com.welrario.gangugu.ui.components.ManualFillGrid
import com.welrario.gangugu.ui.components.PremiumHintUpsellDialog
import com.welrario.gangugu.ui.screens.game.GameScreenFrame
import com.welrario.gangugu.ui.screens.game.MultiplayerResultCard
import com.welrario.gangugu.ui.screens.game.OnlineGameSoundIcon
import com.welrario.gangugu.ui.screens.game.PostGameInterstitial
import com.welrario.gangugu.ui.screens.game.components.BaseTurnSeconds
import com.welrario.gangugu.ui.screens.game.components.FreeAiHintsPerMatch
import com.welrario.gangugu.ui.screens.game.components.FreeHintButton
import com.welrario.gangugu.ui.screens.game.components.HintHighlightDurationMs
import com.welrario.gangugu.ui.screens.game.components.PremiumAiHintsPerMatch
import com.welrario.gangugu.ui.screens.game.components.buildBoardFromNumbers
import com.welrario.gangugu.ui.screens.game.components.computeCompletedLines
import com.welrario.gangugu.ui.screens.game.components.findBestHintNumber
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A one-to-one quick online match over the matchmaking socket: fill (by hand when chosen), then
 * alternate calls, server-checked hints, and the result with replay. Leaving goes out through
 * onLeaveGame; "See Premium" through onQuit.
 */
@Composable
fun QuickOnlineGameScreen(
    quickOnlineRoomId: String,
    onLeaveGame: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onQuit: () -> Unit,
    // The one that started the search (setup's), so each round's result is settled once.
    viewModel: QuickOnlineViewModel = hiltViewModel(),
) {
    val hintViewModel: QuickOnlineHintViewModel = hiltViewModel()
    val storeViewModel: StoreViewModel = hiltViewModel()
    val monetizationViewModel: MonetizationViewModel = hiltViewModel()
    val colorScheme = MaterialTheme.colorScheme
    val matchState by viewModel.matchState.collectAsState()
    val economy by viewModel.economyState.collectAsState()
    val message by viewModel.message.collectAsState()
    val boardStyle by BoardStyleManager.currentBoardStyle.collectAsState()
    // isPremium is kept as a State rather than a delegated value because it is passed into the
    // hint callback, which reads .value only when the answer arrives.
    val isPremium = storeViewModel.isPremium.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    val match = matchState
    // soundOn is read from SoundManager once, then flipped locally by the sound button, which also
    // tells SoundManager.
    val soundOn = remember { mutableStateOf(SoundManager.isSoundOn()) }
    // These three reset when the room id changes. The hint count is also zeroed whenever a round
    // returns to FILLING, as done below.
    val requestInFlight = remember(quickOnlineRoomId) { mutableStateOf(false) }
    val usedHintsThisMatch = remember(quickOnlineRoomId) { mutableStateOf(0) }
    val hintNumber = remember(quickOnlineRoomId) { mutableStateOf<Int?>(null) }
    // Keyed on room and round, so each round starts with an empty grid of gridSize² zeros. Before
    // the match arrives the size defaults to 5, giving 25 zeros. The arrival of roundId changes
    // the key, so the list is rebuilt with the real size.
    var fillNumbers by remember(quickOnlineRoomId, match?.roundId) { mutableStateOf(List((match?.gridSize ?: 5).let { it * it }) { 0 }) }
    var showLeaveDialog by remember { mutableStateOf(false) }
    val showHintUpsell = remember { mutableStateOf(false) }
    // Not keyed, so the last value is kept between turns. The timer effect resets it to
    // BaseTurnSeconds at the start of each local turn.
    var timeLeft by remember { mutableStateOf(BaseTurnSeconds) }

    // The view model is told about leaving before navigation, so both the leave dialog and the
    // result card's Leave go through the same two steps.
    val leave = {
        viewModel.leaveMatch()
        onLeaveGame()
    }
    // Back never leaves directly. It only asks for the leave confirmation.
    BackHandler { showLeaveDialog = true }
    // Until the first match state arrives, only a spinner is drawn. Every effect, the frame and
    // all the dialogs below are skipped.
    if (match == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = colorScheme.primary)
        }
        return
    }
    val size = match.gridSize
    // The board is built only when boardNumbers holds exactly size² entries, for example 25 for
    // size 5. Otherwise it is null: the board area shows a spinner, hints are disabled and the
    // timer cannot auto-call.
    val board = if (match.boardNumbers.size == size * size) buildBoardFromNumbers(size, match.boardNumbers) else null
    val called = match.calledNumbers.toSet()
    val marked = match.markedNumbers.toSet()
    // It is the local turn only in PLAYING and only when the server's current player is the local
    // id.
    val isMyTurn = match.phase == QuickOnlinePhase.PLAYING && match.currentTurnPlayerId == match.localPlayerId
    // Manual filling applies only when the match enables it and this grid is not yet filled.
    // Otherwise a FILLING phase shows the waiting title.
    val isFilling = match.phase == QuickOnlinePhase.FILLING && match.manualGridEnabled && !match.gridFilled
    val hintsAvailable = if (isPremium.value) PremiumAiHintsPerMatch else FreeAiHintsPerMatch

    // Keyed on the turn flag and the number of calls, so every call restarts the countdown and
    // cancels the previous run. During a local turn the counter drops once a second, and a tick
    // plays as it reaches 3, 2 and 1. At 0 a random uncalled number from the board is called. If
    // the board is null or every number is called, nothing is called. The finally block stops the
    // warning sound even when a new call cancels the run.
    LaunchedEffect(isMyTurn, match.calledNumbers.size) {
        SoundManager.stopTimerWarning()
        try {
            if (!isMyTurn) return@LaunchedEffect
            timeLeft = BaseTurnSeconds
            while (timeLeft > 0) {
                delay(1000)
                timeLeft -= 1
                if (timeLeft in 1..3) SoundManager.play(SoundEffect.TIMER_TICK)
            }
            board?.cells?.map { it.number }?.filter { it !in called }?.randomOrNull()?.let { viewModel.callNumber(it) }
        } finally {
            SoundManager.stopTimerWarning()
        }
    }
    // Keyed on phase and round, so the result sound plays once per finished round. A draw (null
    // winner) plays nothing. Entering FILLING resets the hints used for the next round.
    LaunchedEffect(match.phase, match.roundId) {
        if (match.phase == QuickOnlinePhase.FINISHED && match.winnerId != null) {
            SoundManager.play(if (match.winnerId == match.localPlayerId) SoundEffect.VICTORY else SoundEffect.LOSE)
        }
        if (match.phase == QuickOnlinePhase.FILLING) usedHintsThisMatch.value = 0
    }
    PostGameInterstitial(monetizationViewModel, match.roundId, economy.economySettled, isPremium.value, economy.playSpecialLossSound)
    // The hinted number stays highlighted for HintHighlightDurationMs, then clears. Setting a
    // different number restarts the wait.
    LaunchedEffect(hintNumber.value) {
        if (hintNumber.value != null) {
            delay(HintHighlightDurationMs)
            hintNumber.value = null
        }
    }
    // Each message is shown, then cleared in the view model. showSnackbar suspends until the
    // snackbar closes, so clearMessage runs only afterwards. A newer message cancels this run and
    // shows itself.
    LaunchedEffect(message) {
        message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }

    Box(Modifier.fillMaxSize()) {
        // The progress bar is timeLeft over BaseTurnSeconds, so it is full when a turn starts.
        // Hints remaining are the per-match allowance (premium or free) minus those used. The hint
        // button needs the local turn, a built board and no request in flight. It sets
        // requestInFlight before calling the hint view model, and handleQuickHintResult clears it
        // again.
        GameScreenFrame(
            title = when {
                // The title names the next number to place. With three cells filled it reads
                // "PLACE 4".
                isFilling -> "PLACE ${fillNumbers.count { it != 0 } + 1}"
                match.phase == QuickOnlinePhase.FILLING -> "WAITING FOR ${match.opponentName}"
                isMyTurn -> "YOUR TURN"
                else -> "${match.opponentName}'S TURN"
            },
            subtitle = "${match.opponentName}: ${match.opponentLines} lines",
            lines = match.userLines,
            progress = timeLeft / BaseTurnSeconds.toFloat(),
            boardStyle = boardStyle,
            lastCalled = match.lastCalledNumber,
            remaining = match.remainingPoolCount,
            message = null,
            soundIcon = { OnlineGameSoundIcon(colorScheme, soundOn)() },
            onSoundClick = {
                soundOn.value = !soundOn.value
                SoundManager.enableSound(soundOn.value)
            },
            onNavigateToSettings = onNavigateToSettings,
            onLeaveClick = { showLeaveDialog = true },
            consumables = {
                FreeHintButton(
                    hintsAvailable = hintsAvailable,
                    hintsRemaining = hintsAvailable - usedHintsThisMatch.value,
                    enabled = isMyTurn && board != null && !requestInFlight.value,
                    onClick = {
                        if (board == null) return@FreeHintButton
                        requestInFlight.value = true
                        hintViewModel.requestHint(
                            match.matchId,
                            match.localPlayerId,
                            isPremium.value,
                            QuickHintResultCallback(
                                storeViewModel, snackbarHostState, scope, requestInFlight, usedHintsThisMatch, board,
                                match, marked, showHintUpsell, isPremium, hintNumber,
                            ),
                        )
                    },
                )
            },
        ) {
            // A tap during manual fill writes the next number into an empty cell and ignores
            // filled cells. For size 5, the 25th tap also submits the grid, which by then includes
            // that last number. In play, the board highlights the hinted number and the completed
            // lines drawn from the marked numbers. Taps work only on the local turn and call only
            // numbers not yet called.
            when {
                isFilling -> ManualFillGrid(columns = size, numbers = fillNumbers, style = boardStyle) { index ->
                    val next = fillNumbers.count { it != 0 } + 1
                    if (fillNumbers.getOrNull(index) == 0 && next <= size * size) {
                        fillNumbers = fillNumbers.toMutableList().also { it[index] = next }
                        if (next == size * size) viewModel.submitGrid(fillNumbers)
                    }
                }
                board == null -> CircularProgressIndicator(color = colorScheme.primary)
                else -> BoardGrid(
                    columns = size,
                    numbers = board.cells.map { it.number },
                    markedNumbers = marked,
                    highlightedNumbers = setOfNotNull(hintNumber.value),
                    winnerLineNumbers = computeCompletedLines(marked, board).flatten().toSet(),
                    style = boardStyle,
                    lastCalledNumber = match.lastCalledNumber,
                    clickEnabled = isMyTurn,
                    onCellClick = { if (it !in called) viewModel.callNumber(it) },
                )
            }
        }
        // Drawn last inside the Box, so snackbars sit above the game frame at the bottom.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }

    // On a finished round, the title shows a draw, a win, or the winner's name, falling back to
    // the opponent's name. A second Play Again tap after requesting is ignored. The post-game ad
    // reward is claimed only from the rewarded ad's callback.
    if (match.phase == QuickOnlinePhase.FINISHED) {
        MultiplayerResultCard(
            title = when (match.winnerId) {
                null -> "Draw"
                match.localPlayerId -> "Victory!"
                else -> "${match.winnerName ?: match.opponentName} wins"
            },
            rankLine = when {
                match.replayRequestedByMe -> "Waiting for ${match.opponentName} to play again..."
                !match.opponentConnected -> "${match.opponentName} left the match."
                else -> null
            },
            settled = economy.economySettled,
            earned = economy.economyDelta,
            offer = economy.postGameAdOffer,
            offerClaimed = economy.postGameAdClaimed,
            offerAwarded = economy.postGameAdAwarded,
            onClaimOffer = { monetizationViewModel.showRewarded { viewModel.claimPostGameAdReward() } },
            onPlayAgain = { if (!match.replayRequestedByMe) viewModel.requestReplay() },
            onLeave = leave,
        )
        // A rematch request from the opponent opens a confirmation. Accept answers true, and
        // dismissing answers false.
        match.incomingReplayFromName?.let { name ->
            GanguConfirmDialog(
                title = "Play again?",
                message = "$name wants a rematch.",
                confirmLabel = "Accept",
                onConfirm = { viewModel.respondReplay(true) },
                onDismiss = { viewModel.respondReplay(false) },
            )
        }
    }
    // Confirming closes the dialog first, then runs the same leave path as the result card.
    if (showLeaveDialog) {
        GanguConfirmDialog(
            title = "Leave the match?",
            message = "Leaving a match in play counts as a loss.",
            confirmLabel = "Leave",
            destructive = true,
            onConfirm = {
                showLeaveDialog = false
                leave()
            },
            onDismiss = { showLeaveDialog = false },
        )
    }
    // The loss is acknowledged in the view model before leaving through onLeaveGame. This path
    // does not call leaveMatch.
    if (match.connectionLost) {
        GanguErrorDialog("Connection lost", "The connection to the match was lost.") {
            viewModel.acknowledgeConnectionLoss()
            onLeaveGame()
        }
    }
    // Shown when a non-premium player runs out of the match's hints. "See Premium" closes it and
    // leaves through onQuit.
    if (showHintUpsell.value) {
        PremiumHintUpsellDialog(
            freeHintsPerMatch = FreeAiHintsPerMatch,
            premiumHintsPerMatch = PremiumAiHintsPerMatch,
            onSeePremium = {
                showHintUpsell.value = false
                onQuit()
            },
            onDismiss = { showHintUpsell.value = false },
        )
    }
}

/**
 * Applies the hint API's answer, as QuickHintResultCallback hands it on. Its untyped states are,
 * in order: the request in flight, the hints used this match, the premium upsell flag
 * (isLoggedInMember), whether the player is premium (onlineColorToGameColor) and the hinted
 * number (hintResult). An approval shows the best move; running out of the match's hints offers
 * Premium to players without it; the other answers explain themselves in the snackbar.
 */
@Suppress("UNCHECKED_CAST")
fun handleQuickHintResult(
    model: StoreViewModel,
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    requestInFlight: MutableState<*>,
    usedHintsThisMatch: MutableState<*>,
    board: Board,
    matchState: QuickOnlineMatchState,
    dismissedHiddenCells: Set<*>,
    isLoggedInMember: MutableState<*>,
    onlineColorToGameColor: State<*>,
    hintResult: MutableState<*>,
    result: QuickHintApiResult,
) {
    (requestInFlight as MutableState<Boolean>).value = false
    // requestInFlight is cleared first for every answer, so the hint button can be used again
    // whatever the outcome. A null text means no snackbar. Approved, and a limit reached without
    // premium, both end that way.
    val text = when (result) {
        is QuickHintApiResult.Approved -> {
            (usedHintsThisMatch as MutableState<Int>).value = result.cap - result.remaining
            SoundManager.play(SoundEffect.USING_FEATURE)
            (hintResult as MutableState<Int?>).value =
                findBestHintNumber(board, matchState.calledNumbers.toSet(), dismissedHiddenCells.filterIsInstance<Int>().toSet())
            null
        }
        // Premium is true only when the state holds exactly the Boolean true. A premium player is
        // told the hints are gone, and anyone else gets the upsell dialog instead of a message.
        QuickHintApiResult.MatchLimitReached -> if (onlineColorToGameColor.value == true) {
            "No hints left in this match."
        } else {
            (isLoggedInMember as MutableState<Boolean>).value = true
            null
        }
        QuickHintApiResult.InsufficientConsumable -> "No AI Move left."
        QuickHintApiResult.MatchNotFound -> "This match has ended."
        QuickHintApiResult.NotInMatch -> "You are not in this match."
        is QuickHintApiResult.Error -> result.message
    }
    // The snackbar is launched in the given scope, so handling the answer never suspends the
    // caller.
    text?.let { scope.launch { snackbarHostState.showSnackbar(it) } }
}
