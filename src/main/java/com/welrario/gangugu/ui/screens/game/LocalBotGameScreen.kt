/*
 * Runs a full match against GanguBot on one screen. The view model's state supplies the board,
 * turns, called numbers and result, while remembered local state holds manual-fill progress, the
 * turn countdown, hint and extend counts, and the dialog flags. With manualFill, ManualFillGrid
 * collects the numbers 1 to gridSize² and then calls startGameWithBoard; otherwise the first
 * effect calls startGame. Further effects reset the per-match allowances, clear the hint
 * highlight, count down each user turn and react to game over. The dialogs are drawn after the
 * main column, and each one is gated by its own flag.
 */
package com.welrario.gangugu.ui.screens.game

import androidx.activity.compose.BackHandler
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.core.design.BoardStyleManager
import com.welrario.gangugu.feature.game.LocalBotGameViewModel
import com.welrario.gangugu.game.ai.GanguBotDifficulty
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.BoardGrid
import com.welrario.gangugu.ui.components.CountdownTimer
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.DialogAction
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.components.GanguErrorDialog
import com.welrario.gangugu.ui.components.InsufficientCoinsDialog
import com.welrario.gangugu.ui.components.ManualFillGrid
import com.welrario.gangugu.ui.components.PremiumHintUpsellDialog
import com.welrario.gangugu.ui.screens.game.components.BaseTurnSeconds
import com.welrario.gangugu.ui.screens.game.components.BoardComponent
import com.welrario.gangugu.ui.screens.game.components.ConsumablePurchaseDialog
import com.welrario.gangugu.ui.screens.game.components.ConsumableRow
import com.welrario.gangugu.ui.screens.game.components.FreeAiHintsPerMatch
import com.welrario.gangugu.ui.screens.game.components.FreeHintButton
import com.welrario.gangugu.ui.screens.game.components.HintHighlightDurationMs
import com.welrario.gangugu.ui.screens.game.components.MaxExtendUsesPerMatch
import com.welrario.gangugu.ui.screens.game.components.PremiumAiHintsPerMatch
import com.welrario.gangugu.ui.screens.game.components.StoreErrorDialog
import com.welrario.gangugu.ui.screens.game.components.computeCompletedLines
import com.welrario.gangugu.ui.screens.game.components.findBestHintNumber
import com.welrario.gangugu.ui.screens.game.components.requiredBotCoins
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlinx.coroutines.delay

/**
 * A match against GanguBot on this device: optional manual fill, then turns with a timer, hints
 * and consumables, then the result card. Leaving and the result's Exit go out through onLeaveGame;
 * "See Premium" goes out through onQuit.
 */
@Composable
fun LocalBotGameScreen(
    gridSize: Int,
    difficulty: GanguBotDifficulty,
    manualFill: Boolean,
    localBotViewModel: LocalBotGameViewModel,
    onGameFinished: () -> Unit,
    onLeaveGame: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onQuit: () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    val storeViewModel: StoreViewModel = hiltViewModel()
    val topUpViewModel: TopUpViewModel = hiltViewModel()
    val monetizationViewModel: MonetizationViewModel = hiltViewModel()

    // The State object itself is kept to pass to the result content, while s is the value read for
    // this composition.
    val state = localBotViewModel.state.collectAsState()
    val s = state.value
    val boardStyle by BoardStyleManager.currentBoardStyle.collectAsState()
    val isPremium = storeViewModel.isPremium.collectAsState()
    val balance = storeViewModel.balance.collectAsState()
    val store by storeViewModel.store.collectAsState()
    val storeError by storeViewModel.error.collectAsState()
    val adTopupsRemaining by topUpViewModel.adTopupsRemaining.collectAsState()
    val emergencyRescueRemaining by topUpViewModel.emergencyRescueRemaining.collectAsState()

    // These remembers have no keys, so they survive recomposition. Their values go back to the
    // start only when code explicitly writes them.
    val isFillingPhase = remember { mutableStateOf(manualFill) }
    // A 0 marks an empty cell. With gridSize 5, the list starts as 25 zeros.
    val fillBoardNumbers = remember { mutableStateOf(List(gridSize * gridSize) { 0 }) }
    val nextNumberToPlace = remember { mutableStateOf(1) }
    val showResultDialog = remember { mutableStateOf(false) }
    // An empty string means no dialog. Any text opens InsufficientCoinsDialog with that text as
    // its message.
    val insufficientCoinsMessage = remember { mutableStateOf("") }
    val soundOn = remember { mutableStateOf(SoundManager.isSoundOn()) }
    // An empty string means nothing is pending. "ai" or "et" opens the purchase dialog for that
    // consumable.
    val pendingConsumable = remember { mutableStateOf("") }
    var showLeaveDialog by remember { mutableStateOf(false) }
    var showHintUpsell by remember { mutableStateOf(false) }
    // The seconds left in the current user turn. The countdown effect counts it down and extend
    // time resets it.
    var timeLeft by remember { mutableStateOf(BaseTurnSeconds) }
    var hintsUsed by remember { mutableStateOf(0) }
    var extendUses by remember { mutableStateOf(0) }
    var hintNumber by remember { mutableStateOf<Int?>(null) }

    val board = s.userBoard
    val calledSet = s.calledNumbers.toSet()
    // The player is playing only when a board exists, manual fill is over and the game is not
    // over. canCall also needs the player's turn.
    val isPlaying = board != null && !isFillingPhase.value && !s.isGameOver
    val canCall = isPlaying && s.isUserTurn
    val hintsAvailable = if (isPremium.value) PremiumAiHintsPerMatch else FreeAiHintsPerMatch

    // Auto fill starts at once; manual fill starts when the last number is placed.
    LaunchedEffect(gridSize, difficulty, manualFill) {
        // Reads state.value rather than s to see the current board. A game is started only when
        // none exists yet, so a board already in the view model is kept.
        if (!manualFill && localBotViewModel.state.value.userBoard == null) {
            localBotViewModel.startGame(gridSize, difficulty)
        }
    }
    // Per-match allowances start again with each new match id.
    LaunchedEffect(s.matchId) {
        // Hints, extends and any highlight shown belong to one match.
        hintsUsed = 0
        extendUses = 0
        hintNumber = null
    }
    // Keyed on the hint value, so a new hint restarts the delay. Asking again for the same number
    // leaves the key unchanged, so the running delay is not extended.
    LaunchedEffect(hintNumber) {
        if (hintNumber != null) {
            delay(HintHighlightDurationMs)
            hintNumber = null
        }
    }
    // Each user turn runs the countdown; at 0 a random uncalled number of the board is called.
    LaunchedEffect(canCall, s.turnIndex) {
        SoundManager.stopTimerWarning()
        try {
            // Returning here still runs the finally block below.
            if (!canCall) return@LaunchedEffect
            timeLeft = BaseTurnSeconds
            // Counts down one second at a time. The tick sound plays after the value drops to 3, 2
            // and 1, and not at 0.
            while (timeLeft > 0) {
                delay(1000)
                timeLeft -= 1
                if (timeLeft in 1..3) SoundManager.play(SoundEffect.TIMER_TICK)
            }
            // board and calledSet are the values captured when this turn's effect started. If
            // every board number has been called, randomOrNull gives null and nothing is called.
            board?.cells?.map { it.number }?.filter { it !in calledSet }?.randomOrNull()
                ?.let { localBotViewModel.onUserCallNumber(it) }
        } finally {
            SoundManager.stopTimerWarning()
        }
    }
    // Keyed on game over and match id, so the sound and onGameFinished fire once for each finished
    // match. A null didUserWin is a draw and plays no sound.
    LaunchedEffect(s.isGameOver, s.matchId) {
        if (s.isGameOver && board != null) {
            when (s.didUserWin) {
                true -> SoundManager.play(SoundEffect.VICTORY)
                false -> SoundManager.play(
                    if (s.playSpecialLossSound) SoundEffect.LOSING_FIFTH_TIME else SoundEffect.LOSE,
                )
                null -> Unit
            }
            showResultDialog.value = true
            onGameFinished()
        }
    }

    // playSpecialLossSound is passed as the lostBadly flag that the ad policy uses.
    PostGameInterstitial(monetizationViewModel, s.matchId, s.economySettled, isPremium.value, s.playSpecialLossSound)

    // Back is intercepted only while playing. At other times the default back handling applies.
    BackHandler(enabled = isPlaying) { showLeaveDialog = true }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background)
            .padding(spacing.medium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    text = when {
                        // During manual fill, the header shows the next number to place instead of
                        // whose turn it is.
                        isFillingPhase.value -> "PLACE ${nextNumberToPlace.value}"
                        s.isUserTurn -> "YOUR TURN"
                        else -> "GANGUBOT'S TURN"
                    },
                    color = if (s.isUserTurn) colorScheme.primary else colorScheme.onSurface.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = "GanguBot (${difficulty.displayName}): ${s.botLines} lines",
                    color = colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Row {
                // Flips the local flag first, then applies the new value to SoundManager, so the
                // icon and the sound stay in step.
                IconButton(onClick = {
                    soundOn.value = !soundOn.value
                    SoundManager.enableSound(soundOn.value)
                }) { LocalBotGameSoundIcon(colorScheme, soundOn)() }
                IconButton(onClick = onNavigateToSettings) {
                    Icon(Icons.Rounded.Settings, "Settings", tint = colorScheme.onSurface.copy(alpha = 0.8f))
                }
                // Leaving asks for confirmation only while playing, because that leave counts as a
                // loss. Otherwise the screen leaves at once.
                IconButton(onClick = { if (isPlaying) showLeaveDialog = true else onLeaveGame() }) {
                    Icon(Icons.Rounded.Close, "Leave", tint = colorScheme.onSurface.copy(alpha = 0.8f))
                }
            }
        }
        Spacer(Modifier.height(spacing.large))
        // One letter of the logo lights per completed line of the player.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            "GANGU GU".forEachIndexed { index, char ->
                Text(
                    text = char.toString(),
                    modifier = Modifier.padding(horizontal = 4.dp),
                    color = if (index < s.userLines) colorScheme.secondary else colorScheme.onSurface.copy(alpha = 0.3f),
                    style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Bold),
                )
            }
        }
        Spacer(Modifier.height(spacing.large))
        // The Float in the division avoids integer division. A timeLeft of half of BaseTurnSeconds
        // gives 0.5.
        CountdownTimer(
            progress = timeLeft / BaseTurnSeconds.toFloat(),
            boardStyle = boardStyle,
            modifier = Modifier.padding(horizontal = 32.dp),
        )
        Spacer(Modifier.height(spacing.medium))
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            when {
                // A click places the next number only on an empty cell (value 0) while numbers are
                // still left, and getOrNull ignores an index out of range. With gridSize 5, the
                // click that places 25 ends filling and starts the game with that board.
                isFillingPhase.value -> ManualFillGrid(
                    columns = gridSize,
                    numbers = fillBoardNumbers.value,
                    style = boardStyle,
                    onCellClick = { index ->
                        val next = nextNumberToPlace.value
                        if (fillBoardNumbers.value.getOrNull(index) == 0 && next <= gridSize * gridSize) {
                            // A new list is assigned rather than the current one changed in place,
                            // so the State sees a different value and recomposes.
                            val numbers = fillBoardNumbers.value.toMutableList().also { it[index] = next }
                            fillBoardNumbers.value = numbers
                            nextNumberToPlace.value = next + 1
                            if (next == gridSize * gridSize) {
                                isFillingPhase.value = false
                                localBotViewModel.startGameWithBoard(gridSize, difficulty, numbers)
                            }
                        }
                    },
                )
                // The board is still null after filling has ended or auto fill has started, so the
                // screen waits for the view model to supply it.
                board == null -> CircularProgressIndicator(color = colorScheme.primary)
                else -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // winnerLineNumbers merges the numbers of every completed line into one set
                    // for highlighting.
                    BoardGrid(
                        columns = board.gridSize,
                        numbers = board.cells.map { it.number },
                        markedNumbers = s.userMarkedNumbers,
                        highlightedNumbers = setOfNotNull(hintNumber),
                        winnerLineNumbers = computeCompletedLines(s.userMarkedNumbers, board).flatten().toSet(),
                        style = boardStyle,
                        lastCalledNumber = s.calledNumbers.lastOrNull(),
                        clickEnabled = canCall,
                        onCellClick = { localBotViewModel.onUserCallNumber(it) },
                    )
                    // The "see bot grid" feature shows GanguBot's board beside the player's.
                    if (store?.seeBotGrid == true) {
                        // Keyed on matchId, so the bot's board is fetched once for each match. A
                        // null result shows nothing.
                        remember(s.matchId) { localBotViewModel.getBotBoard() }?.let { botBoard ->
                            Spacer(Modifier.height(spacing.small))
                            BoardComponent(botBoard, calledSet, boardStyle, showMarked = true)
                        }
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = spacing.small),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text("REMAINING", color = colorScheme.onSurface.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)
                Text("${s.remainingPoolCount}", color = colorScheme.onBackground, style = MaterialTheme.typography.titleLarge)
            }
            // hintsUsed grows on every click. For a non-premium player, the click that uses the
            // last free hint also opens the premium upsell.
            FreeHintButton(
                hintsAvailable = hintsAvailable,
                hintsRemaining = hintsAvailable - hintsUsed,
                enabled = canCall,
                onClick = {
                    if (board != null) hintNumber = findBestHintNumber(board, calledSet, s.userMarkedNumbers)
                    hintsUsed += 1
                    if (!isPremium.value && hintsUsed >= hintsAvailable) showHintUpsell = true
                },
            )
            Column(horizontalAlignment = Alignment.End) {
                Text("LAST CALL", color = colorScheme.onSurface.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)
                Text(s.calledNumbers.lastOrNull()?.toString() ?: "-", color = colorScheme.secondary, style = MaterialTheme.typography.titleLarge)
            }
        }
        // A null store shows 0 of each consumable.
        val aiCount = store?.consumableAi ?: 0
        val etCount = store?.consumableEt ?: 0
        // A null spyCount and spyEnabled = false leave spy out of the bot match. Extend time also
        // stops once extendUses reaches MaxExtendUsesPerMatch.
        ConsumableRow(
            aiCount = aiCount,
            etCount = etCount,
            spyCount = null,
            aiPremium = isPremium.value,
            aiEnabled = canCall,
            etEnabled = canCall && extendUses < MaxExtendUsesPerMatch,
            spyEnabled = false,
            onAiClick = {
                if (!isPremium.value && aiCount <= 0) {
                    // Only a non-premium player with no AI stock is sent to the purchase dialog. A
                    // premium player goes straight to consumeConsumable.
                    pendingConsumable.value = "ai"
                } else if (board != null && storeViewModel.consumeConsumable("ai")) {
                    // The sound and the hint follow only when consumeConsumable returns true.
                    SoundManager.play(SoundEffect.USING_FEATURE)
                    hintNumber = findBestHintNumber(board, calledSet, s.userMarkedNumbers)
                }
            },
            onEtClick = {
                if (etCount <= 0) {
                    // Extend time needs stock whether or not the player is premium.
                    pendingConsumable.value = "et"
                } else if (storeViewModel.consumeConsumable("et")) {
                    SoundManager.play(SoundEffect.USING_FEATURE)
                    // Sets the turn back to full time rather than adding to it. The countdown loop
                    // reads timeLeft again on its next tick.
                    timeLeft = BaseTurnSeconds
                    extendUses += 1
                }
            },
            onSpyClick = null,
        )
    }

    if (showLeaveDialog) {
        GanguDialog(
            title = "Leave the match?",
            onDismissRequest = { showLeaveDialog = false },
            message = "Leaving now counts as a loss.",
            primaryAction = DialogAction("Leave", {
                // The dialog closes, the match is forfeited, and only then does the screen leave.
                showLeaveDialog = false
                localBotViewModel.forfeitMatch()
                onLeaveGame()
            }, ButtonVariant.DESTRUCTIVE),
            secondaryAction = DialogAction("Stay", { showLeaveDialog = false }, ButtonVariant.SECONDARY),
        ) { LocalBotGameLossText(requiredBotCoins(difficulty), colorScheme, isPremium)(this) }
    }
    // Both conditions are needed. If the view model leaves game over, for example when a new match
    // starts, the result hides even while the flag is still true.
    if (showResultDialog.value && s.isGameOver) {
        // The sign of economyDelta picks the line. A zero delta on a loss with premium active
        // shows the premium line instead.
        val settlementLine = when {
            s.economyDelta > 0L -> "+${s.economyDelta} coins"
            s.economyDelta < 0L -> "${s.economyDelta} coins"
            s.didUserWin == false && isPremium.value -> "Premium active: no coins deducted."
            else -> "No coins won or lost."
        }
        // onDismissRequest does nothing, so only the content's own actions can close the result.
        Dialog(onDismissRequest = {}) {
            // The content receives the fill-phase states and showResultDialog as mutable state, so
            // its actions can change them directly.
            LocalBotGameResultContent(
                colorScheme = colorScheme,
                spacing = spacing,
                title = when (s.didUserWin) { true -> "Victory!"; false -> "Defeat"; null -> "Draw" },
                message = when (s.didUserWin) {
                    true -> "You completed five lines before GanguBot."
                    false -> "GanguBot completed five lines first."
                    null -> "No numbers are left to call."
                },
                settlementLine = settlementLine,
                monetizationViewModel = monetizationViewModel,
                viewModel = localBotViewModel,
                state = state,
                isPremium = isPremium,
                balance = balance,
                requiredCoinsToReplay = requiredBotCoins(difficulty),
                insufficientCoinsMessage = insufficientCoinsMessage,
                topUpViewModel = topUpViewModel,
                manualFill = manualFill,
                isFillingPhase = isFillingPhase,
                fillBoardNumbers = fillBoardNumbers,
                gridSize = gridSize,
                nextNumberToPlace = nextNumberToPlace,
                onExitToSetup = onLeaveGame,
                showResultDialog = showResultDialog,
            )()
        }
    }
    // The dialog closes when dismissed because onDismiss clears the message.
    if (insufficientCoinsMessage.value.isNotEmpty()) {
        InsufficientCoinsDialog(
            requiredCoins = requiredBotCoins(difficulty),
            message = insufficientCoinsMessage.value,
            adTopupsRemaining = adTopupsRemaining,
            emergencyRescueRemaining = emergencyRescueRemaining,
            onWatchAd = { monetizationViewModel.showRewarded { topUpViewModel.watchAdTopup250() } },
            onEmergencyRescue = { monetizationViewModel.showRewarded { topUpViewModel.watchEmergencyRescueAd() } },
            onDismiss = { insufficientCoinsMessage.value = "" },
        )
    }
    // "See Premium" closes the upsell and then leaves through onQuit.
    if (showHintUpsell) {
        PremiumHintUpsellDialog(
            freeHintsPerMatch = FreeAiHintsPerMatch,
            premiumHintsPerMatch = PremiumAiHintsPerMatch,
            onSeePremium = {
                showHintUpsell = false
                onQuit()
            },
            onDismiss = { showHintUpsell = false },
        )
    }
    // onBuy starts the purchase and then clears the pending id, which closes the dialog.
    if (pendingConsumable.value.isNotEmpty()) {
        ConsumablePurchaseDialog(
            consumableId = pendingConsumable.value,
            onBuy = {
                storeViewModel.buyConsumable(it)
                pendingConsumable.value = ""
            },
            onDismiss = { pendingConsumable.value = "" },
        )
    }
    // Store and wallet errors each show their own dialog until dismissed through their view model.
    storeError?.let { StoreErrorDialog(it) { storeViewModel.dismissError() } }
    s.walletErrorMessage?.let { GanguErrorDialog("Wallet", it) { localBotViewModel.dismissWalletError() } }
}
