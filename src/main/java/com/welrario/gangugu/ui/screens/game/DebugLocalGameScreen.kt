/*
 * Runs a local game on one randomly generated board, where the player taps cells and a bot picks
 * random free numbers in turn. All game state lives in remembered Compose state inside this
 * composable. A single LaunchedEffect, keyed on whose turn it is and whether the game has ended,
 * drives the 10-second turn timer, the auto-pick on timeout and the bot's delayed move. A tap and
 * both branches of the effect follow the same path: add the number to a marked set and to
 * calledNumbers, recount lines with countCompletedLines, then either end the game at 5 lines or
 * flip isMyTurn, which restarts the effect. The header, letter row, timer bar, board and footer
 * only read this state, and a dialog shown at game over resets, restarts or exits.
 */
package com.welrario.gangugu.ui.screens.game

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.welrario.gangugu.core.design.BoardStyle
import com.welrario.gangugu.domain.logic.NumberPoolManager
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.ui.components.BoardGrid
import com.welrario.gangugu.ui.components.CountdownTimer
import com.welrario.gangugu.ui.screens.game.components.countCompletedLines
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlinx.coroutines.delay

/**
 * Settings and exit are handed to the caller through the two callbacks, and style is passed
 * unchanged to CountdownTimer and BoardGrid.
 */
@Composable
fun DebugLocalGameScreen(
    onGameFinished: () -> Unit,
    onNavigateToSettings: () -> Unit,
    style: BoardStyle = BoardStyle.DEFAULT
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    // Debug game state
    var boardState by remember { mutableStateOf(Board.createRandom(5, NumberPoolManager(5, 5).allNumbers())) }
    // markedNumbers holds the player's picks, opponentMarkedNumbers the bot's, and calledNumbers
    // both in call order, so its last element is the latest call shown by the board and footer.
    // Each change assigns a new set or list built with +, so the state holder sees a new value and
    // recomposes.
    var markedNumbers by remember { mutableStateOf(emptySet<Int>()) }
    var opponentMarkedNumbers by remember { mutableStateOf(emptySet<Int>()) }
    var calledNumbers by remember { mutableStateOf(emptyList<Int>()) }
    var isMyTurn by remember { mutableStateOf(true) }
    // Whole seconds left in the player's turn; the timer bar shows timeLeft / 10f, so 10 fills it
    // and 3 shows 0.3.
    var timeLeft by remember { mutableStateOf(10) }
    var linesMade by remember { mutableStateOf(0) }
    var opponentLines by remember { mutableStateOf(0) }
    var isGameOver by remember { mutableStateOf(false) }
    // Stays null while the game runs; the dialog appears only once this is true or false.
    var didPlayerWin by remember { mutableStateOf<Boolean?>(null) }

    // Turn timer and opponent logic
    LaunchedEffect(isMyTurn, isGameOver) {
        SoundManager.stopTimerWarning()
        try {
            if (isGameOver) return@LaunchedEffect
            if (isMyTurn) {
                timeLeft = 10
                while (timeLeft > 0 && !isGameOver && isMyTurn) {
                    delay(1000)
                    // Checks the state again after waking from the delay, so a turn that already
                    // passed or a finished game is not counted down further.
                    if (isGameOver || !isMyTurn) return@LaunchedEffect
                    timeLeft -= 1
                    // Ticks play for the last three seconds: timeLeft values 3, 2 and 1 each tick,
                    // and 0 does not.
                    if (timeLeft in 1..3) {
                        SoundManager.play(SoundEffect.TIMER_TICK)
                    }
                }
                // Auto-pick on timeout
                if (timeLeft == 0 && !isGameOver && isMyTurn) {
                    // Only the player's own marks are excluded, so the auto-pick can land on a
                    // number the bot already took. If no number is left, randomOrNull returns null
                    // and no pick is made.
                    val available = boardState.cells.map { it.number }.filter { !markedNumbers.contains(it) }
                    available.randomOrNull()?.let { num ->
                        markedNumbers = markedNumbers + num
                        calledNumbers = calledNumbers + num
                        linesMade = countCompletedLines(markedNumbers, boardState)
                        // Uses the same win rule as a tap: 5 or more completed lines end the game
                        // at once, and the turn does not pass.
                        if (linesMade >= 5) {
                            isGameOver = true
                            didPlayerWin = true
                            SoundManager.play(SoundEffect.VICTORY)
                        } else {
                            isMyTurn = false
                        }
                    }
                }
            } else {
                // The bot waits 800 ms, so its move shows up as a separate step after the
                // player's.
                delay(800)
                // The bot picks only numbers that neither side has marked.
                val opponentAvailable = boardState.cells
                    .map { it.number }
                    .filter { !opponentMarkedNumbers.contains(it) && !markedNumbers.contains(it) }
                val pick = opponentAvailable.randomOrNull()
                if (pick != null && !isGameOver) {
                    opponentMarkedNumbers = opponentMarkedNumbers + pick
                    calledNumbers = calledNumbers + pick
                    opponentLines = countCompletedLines(opponentMarkedNumbers, boardState)
                    if (opponentLines >= 5) {
                        isGameOver = true
                        didPlayerWin = false
                        SoundManager.play(SoundEffect.LOSE)
                    } else {
                        isMyTurn = true
                    }
                } else if (!isGameOver) {
                    // With no free number left, the turn goes back to the player instead of
                    // staying with the bot.
                    isMyTurn = true
                }
            }
        } finally {
            // The finally block also runs when the coroutine is cancelled by a key change, so the
            // warning sound stops even mid-countdown.
            SoundManager.stopTimerWarning()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background)
            .padding(spacing.medium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // The turn label and the name below it both follow isMyTurn.
                Text(
                    text = if (isMyTurn) "YOUR TURN (DEBUG)" else "OPPONENT'S TURN (DEBUG)",
                    color = if (isMyTurn) colorScheme.primary else colorScheme.onSurface.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = if (isMyTurn) "You" else "GanguBot",
                    color = colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            IconButton(onClick = onNavigateToSettings) {
                Icon(
                    imageVector = Icons.Rounded.Settings,
                    contentDescription = null,
                    tint = colorScheme.onSurface.copy(alpha = 0.8f)
                )
            }
        }

        Spacer(modifier = Modifier.height(spacing.large))

        // Line Visualization for Current Player
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Each character lights in the secondary color once linesMade is greater than its
            // index. For example, 3 lines light G, A and N, and reaching the 5-line win lights the
            // first five characters, GANGU.
            val word = "GANGU GU"
            word.forEachIndexed { index, char ->
                Text(
                    text = char.toString(),
                    modifier = Modifier.padding(horizontal = 4.dp),
                    color = if (index < linesMade) {
                        colorScheme.secondary
                    } else {
                        colorScheme.onSurface.copy(alpha = 0.3f)
                    },
                    style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Bold)
                )
            }
        }

        Spacer(modifier = Modifier.height(spacing.large))

        // Timer
        CountdownTimer(
            progress = timeLeft / 10f,
            style = style,
            modifier = Modifier.padding(horizontal = 32.dp)
        )

        Spacer(modifier = Modifier.height(spacing.medium))

        // Board
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // BoardGrid takes plain numbers, so the cells are mapped to their numbers in board
            // order.
            val cellList = boardState.cells.map { it.number }
            // The tap handler checks the same condition as canSelect and also ignores numbers the
            // player already marked. It then takes the same path as the timeout auto-pick: mark,
            // record the call, recount, then win or pass the turn.
            BoardGrid(
                gridSize = boardState.gridSize,
                cells = cellList,
                markedNumbers = markedNumbers,
                onNumberClick = { clickedNumber ->
                    if (!isGameOver && isMyTurn && !markedNumbers.contains(clickedNumber)) {
                        markedNumbers = markedNumbers + clickedNumber
                        calledNumbers = calledNumbers + clickedNumber
                        linesMade = countCompletedLines(markedNumbers, boardState)

                        if (linesMade >= 5) {
                            isGameOver = true
                            didPlayerWin = true
                            SoundManager.play(SoundEffect.VICTORY)
                        } else {
                            isMyTurn = false
                        }
                    }
                },
                style = style,
                lastNumber = calledNumbers.lastOrNull(),
                canSelect = isMyTurn && !isGameOver
            )
        }

        // Footer
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = spacing.medium),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column {
                Text(
                    text = "REMAINING",
                    color = colorScheme.onSurface.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall
                )
                // The union counts a number marked by both sides only once. For example, a 25-cell
                // board with 4 player marks and 3 bot marks, one of them shared, shows 25 − 6 =
                // 19.
                Text(
                    text = "${boardState.cells.size - (markedNumbers + opponentMarkedNumbers).size}",
                    color = colorScheme.onBackground,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = "LAST CALL",
                    color = colorScheme.onSurface.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall
                )
                // Shows "-" until the first call of a game.
                Text(
                    text = calledNumbers.lastOrNull()?.toString() ?: "-",
                    color = colorScheme.secondary,
                    style = MaterialTheme.typography.titleLarge
                )
            }
        }

        Spacer(modifier = Modifier.height(spacing.medium))
    }

    // Game Over dialog
    if (isGameOver && didPlayerWin != null) {
        val title = if (didPlayerWin == true) "Victory!" else "Defeat"
        val message = if (didPlayerWin == true) {
            "You completed enough lines to win this match."
        } else {
            "GanguBot completed more lines. Try again!"
        }
        // The empty dismiss callback keeps the dialog open on a back press or an outside tap, so
        // the player must choose one of the three actions.
        Dialog(onDismissRequest = {}) {
            Box(
                modifier = Modifier
                    .padding(24.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(colorScheme.surface)
                    .padding(spacing.large),
                contentAlignment = Alignment.TopStart
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(spacing.medium)) {
                    Text(text = title, color = colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)
                    Text(text = message, color = colorScheme.onSurface.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "Reset",
                            modifier = Modifier.clickable {
                                // Reset clears marks and counters but keeps the same board.
                                // Setting isGameOver back to false hides the dialog and, as a key
                                // change, restarts the effect with the player to move.
                                markedNumbers = emptySet()
                                opponentMarkedNumbers = emptySet()
                                calledNumbers = emptyList()
                                linesMade = 0
                                opponentLines = 0
                                isGameOver = false
                                didPlayerWin = null
                                isMyTurn = true
                            },
                            color = colorScheme.secondary,
                            style = MaterialTheme.typography.labelLarge
                        )
                        Text(
                            text = "Restart",
                            modifier = Modifier.clickable {
                                // Regenerate a fresh random board
                                boardState = Board.createRandom(5, NumberPoolManager(5, 5).allNumbers())
                                markedNumbers = emptySet()
                                opponentMarkedNumbers = emptySet()
                                calledNumbers = emptyList()
                                linesMade = 0
                                opponentLines = 0
                                isGameOver = false
                                didPlayerWin = null
                                isMyTurn = true
                            },
                            color = colorScheme.primary,
                            style = MaterialTheme.typography.labelLarge
                        )
                        // Exit only calls onGameFinished and leaves the game state as it is.
                        Text(
                            text = "Exit",
                            modifier = Modifier.clickable { onGameFinished() },
                            color = colorScheme.onSurface.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }
        }
    }
}
