/*
 * Renders the play screen for one game room. It starts the view model for the room, collects its
 * UI state and the board style, and derives the turn, the board and the called numbers from them.
 * LaunchedEffects handle the side effects: a 30-second load timeout, the turn and end sounds, and
 * a 10-second countdown kept in local state on each turn. The layout stacks a top bar, a logo that
 * lights one letter per completed line, the countdown bar, the board area and a bar showing the
 * last call. Cell taps go to the view model as events, and the screen is left through the two
 * callbacks.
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
import com.welrario.gangugu.core.design.BoardStyleManager
import com.welrario.gangugu.feature.game.GameViewModel
import com.welrario.gangugu.ui.components.BoardGrid
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.CountdownTimer
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.theme.GanguTheme

@Composable
fun GenericGameScreen(
    roomId: String,
    viewModel: GameViewModel,
    onGameFinished: () -> Unit,
    onNavigateToSettings: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    
    // 0. Inactive back handler; system back is not intercepted
    BackHandler(enabled = false) { onGameFinished() }

    // Keyed on roomId like the other remembered values below, so moving to another room resets it
    // to false instead of carrying over the previous room's failure.
    var hasTimedOut by remember(roomId) { mutableStateOf(false) }

    // 1. Initialize
    LaunchedEffect(roomId) {
        // Keyed on roomId, so this runs once per room and runs again only if the screen is shown
        // for a different room.
        viewModel.initialize(roomId)
    }

    // Every field read below comes from this snapshot, and each new emission from the view model
    // recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    val boardStyle by BoardStyleManager.currentBoardStyle.collectAsState()
    
    // Derived State (Helpers)
    val room = uiState.gameRoom
    val myBoard = uiState.localPlayerBoard
    val isMyTurn = uiState.isMyTurn
    // The called numbers are taken in order, so the last element is the most recent call; it is
    // null when the room or its list is missing or the list is empty.
    val lastCalled = room?.calledNumbers?.lastOrNull()

    // Init Timeout
    LaunchedEffect(roomId, myBoard) {
        // The effect is keyed on myBoard, so when a board arrives the running coroutine is
        // cancelled mid-delay and the failure message never appears.
        if (myBoard == null) {
             hasTimedOut = false
             // The 30000 ms equals 30 seconds: if no board has arrived by then, the spinner is
             // replaced by the failure message.
             kotlinx.coroutines.delay(30000) // 30s timeout
             if (myBoard == null) {
                 hasTimedOut = true
             }
        }
    }

    // Turn Sound
    LaunchedEffect(isMyTurn, room?.status) {
        // The sound plays only while the game is PLAYING, and the effect runs again whenever the
        // turn flag or the room status changes.
        if (uiState.isMyTurn && room?.status == com.welrario.gangugu.domain.model.GameStatus.PLAYING) {
            com.welrario.gangugu.ui.theme.SoundManager.play(com.welrario.gangugu.ui.theme.SoundEffect.TURN)
        }
    }

    // Turned into a Set so the board can check each cell cheaply; it is rebuilt only when the
    // called-number list changes and is empty while the room is null.
    val calledNumbers = remember(room?.calledNumbers) { room?.calledNumbers?.toSet() ?: emptySet() }
    
    var turnDuration by remember(roomId) { mutableStateOf(10) }
    var timeLeft by remember(roomId) { mutableStateOf(10) }
    var warningThreshold by remember(roomId) { mutableStateOf(3) }
    
    // User Input State (Local UI)
    var selectedCell by remember(roomId) { mutableStateOf<Int?>(null) }
    
    var showHint by remember(roomId) { mutableStateOf(false) }
    
    // Messages
    var errorMessage by remember(roomId) { mutableStateOf<String?>(null) }
    var confirmMessage by remember(roomId) { mutableStateOf<String?>(null) }
    var systemMessage by remember(roomId) { mutableStateOf<String?>(null) }

    // Game Logic (Timer) - Reset when Turn Changes
    LaunchedEffect(isMyTurn) {
        // The warning sound is stopped first, so a sound left from the previous turn does not
        // overlap the new state.
        com.welrario.gangugu.ui.theme.SoundManager.stopTimerWarning()
        try {
            if (isMyTurn) {
                // The countdown always starts from 10, which matches the divisor used for the
                // timer bar's progress.
                timeLeft = 10

                // The loop takes one second per step. Starting from 10, timeLeft becomes 9, 8 and
                // so on down to 0, giving ten steps.
                while (timeLeft > 0 && isMyTurn) {
                    kotlinx.coroutines.delay(1000)
                    if (!isMyTurn) return@LaunchedEffect
                    // A tick plays after the decrement whenever the value lands in 1..3, which
                    // gives three ticks at 3, 2 and 1 and none at 0.
                    timeLeft--
                    
                    // Tick sound for the last 3 seconds
                    if (timeLeft in 1..3) {
                        com.welrario.gangugu.ui.theme.SoundManager.play(com.welrario.gangugu.ui.theme.SoundEffect.TIMER_TICK)
                    }
                }
            }
        } finally {
            // Runs on normal exit and also when the effect is cancelled because isMyTurn changed
            // or the screen left composition, so the warning never keeps playing.
            com.welrario.gangugu.ui.theme.SoundManager.stopTimerWarning()
        }
    }

    // Auto-Close on Finish
    LaunchedEffect(room?.status) {
        // Keyed on status, so the sound and the exit callback fire when the status changes to
        // FINISHED, not on every recomposition.
        if (room?.status == com.welrario.gangugu.domain.model.GameStatus.FINISHED) {
             // Five completed lines count as a win, so a player with 4 lines at the finish hears
             // LOSE.
             if (uiState.completedLines >= 5) {
                 com.welrario.gangugu.ui.theme.SoundManager.play(com.welrario.gangugu.ui.theme.SoundEffect.VICTORY)
             } else {
                 com.welrario.gangugu.ui.theme.SoundManager.play(com.welrario.gangugu.ui.theme.SoundEffect.LOSE)
             }
             // Called after the sound starts, so the result sound begins before the screen is
             // left.
             onGameFinished()
        }
    }

    // UI
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(spacing.medium)
    ) {
        // Top Bar
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = if (isMyTurn) "YOUR TURN" else "OPPONENT'S TURN",
                    color = if (isMyTurn) colors.primary else colors.onSurface.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall
                )
                // Shows the raw uid of the player whose turn it is, and falls back to "Waiting..."
                // when the room or the uid is null.
                Text(
                    text = room?.currentTurnUid ?: "Waiting...",
                    color = colors.onBackground,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            
            // Settings
            IconButton(onClick = onNavigateToSettings) {
                 Icon(Icons.Rounded.Settings, null, tint = colors.onSurface.copy(alpha = 0.8f))
            }
        }
        
        Spacer(modifier = Modifier.height(spacing.large))
        
        // Logo
        Row(
             modifier = Modifier.fillMaxWidth(),
             horizontalArrangement = Arrangement.Center,
             verticalAlignment = Alignment.Top
        ) {
             "GANGU GU".forEachIndexed { index, char ->
                 val style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Bold)
                 // Letters before completedLines are highlighted. With 3 completed lines, "GAN" is
                 // lit. The space at index 5 counts as one of the eight positions.
                 val color = if (index < uiState.completedLines) colors.secondary else colors.onSurface.copy(alpha = 0.3f)
                 Text(
                     text = char.toString(),
                     modifier = Modifier.padding(horizontal = 4.dp),
                     color = color,
                     style = style
                 )
             }
        }
        
        // The timer bar below receives timeLeft / 10f, so 7 seconds left gives 0.7, and it stays
        // empty at 0 when the turn ends.
        Spacer(modifier = Modifier.height(spacing.large))
        
        // Timer
        CountdownTimer(
            progress = timeLeft / 10f,
            boardStyle = boardStyle,
            modifier = Modifier.padding(horizontal = 32.dp)
        )
        
        Spacer(modifier = Modifier.height(spacing.medium))
        
        // Board Area
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
             // Exactly one of three states shows here: the board once it has loaded, the failure
             // message after the timeout, or a spinner while loading.
             if (myBoard != null) {
                val numbers = myBoard.cells.map { it.number }
                // The grid is enabled on the player's own turn or while the room is WAITING or
                // FILLING, and it is always disabled once the room is FINISHED.
                val canClick = (isMyTurn || room?.status == com.welrario.gangugu.domain.model.GameStatus.WAITING || room?.status == com.welrario.gangugu.domain.model.GameStatus.FILLING) &&
                    room?.status != com.welrario.gangugu.domain.model.GameStatus.FINISHED
                
                // Cells are passed as a flat list of numbers in the board's order, so the index
                // given to onCellClick is a position in myBoard.cells.
                BoardGrid(
                    size = myBoard.gridSize,
                    numbers = numbers,
                    matchedNumbers = calledNumbers,
                    boardStyle = boardStyle,
                    lastCalledNumber = lastCalled,
                    isEnabled = canClick,
                    onCellClick = { index -> 
                        // Only allow interaction on my turn or while waiting/filling
                        val canInteract = isMyTurn || uiState.gameRoom?.status == com.welrario.gangugu.domain.model.GameStatus.WAITING || uiState.gameRoom?.status == com.welrario.gangugu.domain.model.GameStatus.FILLING
                        
                        if (canInteract) {
                            // The check above uses the latest uiState at tap time rather than
                            // values captured at composition, and only then sends the cell index
                            // to the view model.
                            viewModel.onEvent(com.welrario.gangugu.feature.game.GameUiEvent.CellClicked(index))
                        }
                    }
                )
             } else {
                 if (hasTimedOut) {
                     Column(
                         verticalArrangement = Arrangement.Center,
                         horizontalAlignment = Alignment.CenterHorizontally
                     ) {
                         Text(
                             text = "Connection Failed",
                             color = colors.error,
                             style = MaterialTheme.typography.titleMedium
                         )
                         Spacer(Modifier.height(spacing.small))
                         Text(
                             text = "Could not load the game. Please try again.",
                             color = colors.onSurface.copy(alpha = 0.7f),
                             style = MaterialTheme.typography.bodyMedium
                         )
                         Spacer(Modifier.height(spacing.large))
                         // Reuses the finish callback as the way out, so leaving after a failed
                         // load takes the same path as leaving a finished game.
                         GanguButton(text = "Back", onClick = onGameFinished, variant = ButtonVariant.PRIMARY)
                     }
                 } else {
                     // Shown during the first 30 seconds while no board exists, or again after a
                     // board disappears, because the timeout effect restarts from false.
                     CircularProgressIndicator(color = colors.primary)
                 }
             }
        }
        
        // Action Bar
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
                        color = colors.onSurface.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelSmall
                    )
                    Text(
                        text = "-",
                        color = colors.onBackground,
                        style = MaterialTheme.typography.titleLarge
                    )
                }

            
            // LAST CALL
            Column(horizontalAlignment = Alignment.End) {
                 Text(
                    text = "LAST CALL",
                    color = colors.onSurface.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall
                )
                 // Shows "-" until a number has been called, matching the null case of lastCalled.
                 Text(
                    text = lastCalled?.toString() ?: "-",
                    color = colors.secondary,
                    style = MaterialTheme.typography.titleLarge
                )
            }
        }
        
        Spacer(modifier = Modifier.height(spacing.medium))

    }
}
