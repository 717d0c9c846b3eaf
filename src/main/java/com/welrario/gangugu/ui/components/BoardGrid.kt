/*
 * Renders number boards as fixed-column, non-scrolling grids inside a rounded frame, with an
 * optional border, whose colours, spacing and shapes come from the chosen BoardStyle's config.
 * BoardGrid turns each number into a GameCell and works out that cell's marked, last-called,
 * last-marked, highlighted and winner flags from set membership or equality with the number. It
 * reports taps as the tapped number. ManualFillGrid shows entries equal to 0 as a dash and reports
 * taps by list index through ManualFillCell. Both cell kinds play a sound on tap, and GameCell
 * also gives haptic feedback when LocalHapticsEnabled is true.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welrario.gangugu.core.design.BoardStyle
import com.welrario.gangugu.core.design.BoardStyleConfig
import com.welrario.gangugu.core.haptics.LocalHapticsEnabled
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

/**
 * Each later parameter defaults to an earlier alias, so a caller can use either name; if both are
 * passed, the later one wins. For example, columns falls back to gridSize, then size, then 0, and
 * it must end up positive because GridCells.Fixed needs a positive count.
 */
@Composable
fun BoardGrid(
    // Callers name some parameters two ways; these names feed the defaults of the ones below.
    size: Int = 0,
    gridSize: Int = size,
    cells: List<Int> = emptyList(),
    matchedNumbers: Set<Int> = emptySet(),
    boardStyle: BoardStyle = BoardStyle.DEFAULT,
    lastNumber: Int? = null,
    canSelect: Boolean = true,
    isEnabled: Boolean = canSelect,
    onNumberClick: (Int) -> Unit = {},
    columns: Int = gridSize,
    numbers: List<Int> = cells, // N darab szám
    markedNumbers: Set<Int> = matchedNumbers,
    highlightedNumbers: Set<Int> = emptySet(),
    winnerLineNumbers: Set<Int> = emptySet(),
    modifier: Modifier = Modifier,
    style: BoardStyle = boardStyle,
    lastCalledNumber: Int? = lastNumber,
    lastMarkedNumber: Int? = null,
    /** Ha false, a cellákban ne jelenjen meg a szám (csak szín/megjelölés). */
    showNumbers: Boolean = true,
    /** Ha false, a cellák nem kattinthatók. */
    clickEnabled: Boolean = isEnabled,
    onCellClick: (Int) -> Unit = onNumberClick,
) {
    // One config is read per recomposition and passed to the frame and to every cell, so the whole
    // board follows one style.
    val config = style.config
    val rowsBorder = config.boardBorderColor

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(config.boardCornerRadius))
            .background(config.boardBackgroundColor)
            .let {
                // The border is drawn only when a colour exists and the width is positive;
                // otherwise the modifier passes through unchanged. It uses the same rounded shape
                // as the clip so it follows the corners, and the padding comes after it so the
                // cells sit inside the border.
                if (rowsBorder != null && config.boardBorderWidth > 0.dp) {
                    it.border(
                        width = config.boardBorderWidth,
                        color = rowsBorder,
                        shape = RoundedCornerShape(config.boardCornerRadius)
                    )
                } else it
            }
            .padding(config.boardPadding)
    ) {
        // Scrolling is off, so the board lays out as a static block: with 25 numbers and 5 columns
        // it shows 5 rows, and square cells take their width from the column count.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            verticalArrangement = Arrangement.spacedBy(config.cellSpacing),
            horizontalArrangement = Arrangement.spacedBy(config.cellSpacing),
            userScrollEnabled = false
        ) {
            // Items have no key, and the flags are decided by value, so a duplicated number
            // renders twice with identical state.
            items(numbers) { n ->
                val marked = markedNumbers.contains(n)
                // The null check keeps a missing last-called number from matching any cell; the
                // same holds for the last-marked check below.
                val lastCalled = lastCalledNumber != null && n == lastCalledNumber
                val lastMarked = lastMarkedNumber != null && n == lastMarkedNumber
                val highlighted = highlightedNumbers.contains(n)
                val winner = winnerLineNumbers.contains(n)
                val shape = config.cellShape
                // Marked cells get no click handler, so a number cannot be marked twice. The
                // callback receives the number itself, not its position.
                GameCell(
                    number = n,
                    marked = marked,
                    lastCalled = lastCalled,
                    lastMarked = lastMarked,
                    highlighted = highlighted,
                    winner = winner,
                    shape = shape,
                    config = config,
                    showNumbers = showNumbers,
                    clickEnabled = clickEnabled && !marked, // megjelölt mezőn nem kattinthat újra
                    onClick = { onCellClick(n) }
                )
            }
        }
    }
}

/**
 * Uses the same frame logic as BoardGrid but takes no modifier. Taps are reported by index.
 */
@Composable
fun ManualFillGrid(
    columns: Int,
    numbers: List<Int>, // N darab szám (vagy 0 esetén "felvesszük a mezőt")
    style: BoardStyle = BoardStyle.DEFAULT,
    onCellClick: (index: Int) -> Unit
) {
    val config = style.config
    val rowsBorder = config.boardBorderColor

    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(config.boardCornerRadius))
            .background(config.boardBackgroundColor)
            .let {
                if (rowsBorder != null && config.boardBorderWidth > 0.dp) {
                    it.border(
                        width = config.boardBorderWidth,
                        color = rowsBorder,
                        shape = RoundedCornerShape(config.boardCornerRadius)
                    )
                } else it
            }
            .padding(config.boardPadding)
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            verticalArrangement = Arrangement.spacedBy(config.cellSpacing),
            horizontalArrangement = Arrangement.spacedBy(config.cellSpacing),
            userScrollEnabled = false
        ) {
            // An index is needed because blank entries all hold 0, so the value alone cannot tell
            // the caller which cell was tapped.
            itemsIndexed(numbers) { idx, number ->
                val isManual = number == 0
                // A 0 is shown as "-" and flagged as blank, which dims its text; any other value
                // is shown as is.
                val label = if (isManual) "-" else "$number"
                ManualFillCell(
                    text = label,
                    isBlank = isManual,
                    shape = config.cellShape,
                    config = config,
                    onClick = { onCellClick(idx) }
                )
            }
        }
    }
}

/**
 * Unlike GameCell, this cell is always clickable and gives no haptic feedback.
 */
@Composable
private fun ManualFillCell(
    text: String,
    isBlank: Boolean,
    shape: androidx.compose.ui.graphics.Shape,
    config: BoardStyleConfig,
    onClick: () -> Unit
) {
    val cs = MaterialTheme.colorScheme
    // Blank cells use the theme's onSurface at half alpha; filled cells use the style's unmarked
    // text colour.
    val textColor = if (isBlank) cs.onSurface.copy(alpha = 0.5f) else config.cellUnmarkedText
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(shape)
            .background(config.cellUnmarkedBackground)
            .let {
                if (config.cellBorderWidth > 0.dp)
                    it.border(config.cellBorderWidth, config.cellUnmarkedBorder, shape)
                else it
            }
            .clickable {
                // The sound plays before the callback, so it fires even if the callback changes
                // the grid.
                SoundManager.play(SoundEffect.GRID_FILL)
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
    }
}

/**
 * Colours and border are chosen by a fixed order of states, and each of the following when blocks
 * ranks them a little differently.
 */
@Composable
fun GameCell(
    number: Int,
    marked: Boolean,
    lastCalled: Boolean,
    lastMarked: Boolean,
    highlighted: Boolean,
    winner: Boolean,
    shape: androidx.compose.ui.graphics.Shape,
    config: BoardStyleConfig,
    showNumbers: Boolean = true,
    clickEnabled: Boolean = true,
    onClick: () -> Unit
) {
    val cs = MaterialTheme.colorScheme
    val haptic = LocalHapticFeedback.current
    val hapticsEnabled = LocalHapticsEnabled.current
    // The order is winner or highlighted, then marked, then the last-called tint (only if the
    // style defines one), then unmarked. So a cell that is marked and also last called shows the
    // marked background.
    val baseBg = when {
        winner || highlighted -> cs.secondary
        marked -> config.cellMarkedBackground
        lastCalled && config.lastCalledBackgroundTint != null -> config.lastCalledBackgroundTint
        else -> config.cellUnmarkedBackground
    }

    // lastMarked comes first here, so the most recently marked cell gets a secondary-colour ring
    // even when it is also a winner.
    val borderColor =when{
        lastMarked -> cs.secondary
        winner || highlighted -> cs.secondary
        marked -> config.cellMarkedBorder
        lastCalled -> config.lastCalledRingColor
        else -> config.cellUnmarkedBorder
    }
    val textColor = when {
        winner || highlighted -> cs.onSecondary
        marked -> config.cellMarkedText
        lastCalled && config.lastCalledTextColor != null -> config.lastCalledTextColor
        else -> config.cellUnmarkedText
    }
    // Example: a cell that is last marked and also a winner gets a 3dp secondary border on a
    // secondary background. A marked, last-called cell skips the 2dp case and uses
    // config.cellBorderWidth with cellMarkedBorder.
    val borderWidth = when {
        lastMarked -> 3.dp
        winner || highlighted -> 0.dp // nyeremény saját háttérrel
        lastCalled && !marked -> 2.dp                 // jelöletlen, utolsóként hívott: megkülönböztető gyűrű
        else -> config.cellBorderWidth
    }
    // A shadow is applied only to marked cells with positive elevation. It comes before clip in
    // the chain so the clip does not cut it off.
    val elevationOpt =
        if (marked) config.cellMarkedElevation.takeIf { it > 0.dp } else null

    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .then(elevationOpt?.let { Modifier.shadow(it, shape) } ?: Modifier)
            .clip(shape)
            .background(baseBg)
            .let {
                // A zero width skips the border entirely, which is how winner or highlighted cells
                // end up with none.
                if (borderWidth > 0.dp) it.border(borderWidth, borderColor, shape) else it
            }
            .then(
                if (clickEnabled) Modifier.clickable {
                    // The order is sound, then haptics if enabled, then the caller's handler.
                    SoundManager.play(SoundEffect.GRID_MARK)
                    if (hapticsEnabled) {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    }
                    onClick()
                }
                else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {
        if (showNumbers) {
            BoxWithConstraints(contentAlignment = Alignment.Center) {
                // The font scales with cell width: a 40dp cell gets 40 / 2.5 = 16sp, while a 60dp
                // cell would get 24sp but is capped at 20sp.
                val size = (maxWidth.value / 2.5f).coerceAtMost(20f).sp
                Text(
                    text = number.toString(),
                    color = textColor,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = size,
                        fontWeight = FontWeight.Bold
                    ),
                    maxLines = 1
                )
            }
        }
    }
}
