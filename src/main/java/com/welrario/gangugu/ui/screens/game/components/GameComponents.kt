/*
 * Builds the game screen's controls for consumables, the spy view and the free hint. ConsumableRow
 * lays out a weighted pill for each consumable, and ConsumablePill dims its text and drops its
 * click handler when disabled. ConsumablePurchaseDialog looks up ConsumableCatalog by id to fill a
 * buy prompt. SpyDialog shows either a player list or one player's board, depending only on the
 * selectedPlayerId the caller passes in, and draws that board through BoardComponent as a
 * non-clickable BoardGrid. FreeHintButton is tappable only when it is enabled and both hint
 * counters are above zero.
 */
package com.welrario.gangugu.ui.screens.game.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.welrario.gangugu.R
import com.welrario.gangugu.core.design.BoardStyle
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.ui.components.BoardGrid
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.DialogAction
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.components.GanguErrorDialog
import com.welrario.gangugu.ui.theme.GanguTheme

// ── Consumable row ──

internal val ConsumableCatalog: Map<String, ConsumableInfo> = mapOf(
    "ai" to ConsumableInfo("ai", "AI Move", "Highlights the best next move.", 250),
    "et" to ConsumableInfo("et", "Extend Time", "Refills your turn timer to 10 seconds.", 250),
    "spy" to ConsumableInfo("spy", "Spy", "Peek at another player's marked grid.", 400),
)

/**
 * Each pill has weight 1f, so two pills split the row in halves and three in thirds. The Spy pill
 * joins only when both spyCount and onSpyClick are non-null.
 */
@Composable
internal fun ConsumableRow(
    aiCount: Int,
    etCount: Int,
    spyCount: Int?,
    aiPremium: Boolean,
    aiEnabled: Boolean,
    etEnabled: Boolean,
    spyEnabled: Boolean,
    onAiClick: () -> Unit,
    onEtClick: () -> Unit,
    onSpyClick: (() -> Unit)?,
) {
    val s = GanguTheme.spacing
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = s.medium),
        horizontalArrangement = Arrangement.spacedBy(s.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When aiPremium is true, ConsumablePill shows the "PREMIUM" badge in place of the count,
        // so aiCount is not displayed.
        ConsumablePill(
            label = "AI Move",
            count = aiCount,
            badge = if (aiPremium) "PREMIUM" else null,
            enabled = aiEnabled,
            modifier = Modifier.weight(1f),
            onClick = onAiClick,
        )
        ConsumablePill(
            label = "Extend Time",
            count = etCount,
            enabled = etEnabled,
            modifier = Modifier.weight(1f),
            onClick = onEtClick,
        )
        // Both null checks are needed: they smart-cast spyCount to Int and onSpyClick to a
        // non-null lambda for the call below.
        if (spyCount != null && onSpyClick != null) {
            ConsumablePill(
                label = "Spy",
                count = spyCount,
                enabled = spyEnabled,
                modifier = Modifier.weight(1f),
                onClick = onSpyClick,
            )
        }
    }
}

/**
 * Shows the badge if one is given, otherwise the count, followed by the bold label, all inside a
 * rounded translucent capsule.
 */
@Composable
internal fun ConsumablePill(
    label: String,
    count: Int,
    badge: String? = null,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // This alpha applies only to the text colours; the background keeps its 0.6 alpha whether the
    // pill is enabled or not.
    val alpha = if (enabled) 1f else 0.5f
    // A 999.dp corner radius is more than half the pill's height, so both ends become full
    // semicircles.
    val shape = RoundedCornerShape(999.dp)

    Box(
        modifier = modifier
            .clip(shape)
            .background(colors.surface.copy(alpha = 0.6f))
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The badge takes priority over the count; with a badge the count is never shown.
            if (badge != null) {
                Text(
                    badge,
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.secondary.copy(alpha = alpha),
                )
            } else {
                Text(
                    "$count",
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.secondary.copy(alpha = alpha),
                )
            }
            Text(
                label,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                color = colors.onSurface.copy(alpha = alpha),
            )
        }
    }
}

/**
 * Fills the dialog's title, description and price from ConsumableCatalog. Buy reports the catalog
 * id, and Cancel calls onDismiss.
 */
@Composable
internal fun ConsumablePurchaseDialog(
    consumableId: String,
    onBuy: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // An id that is not in the catalog (for example "xyz") returns before anything is drawn, so no
    // dialog appears.
    val info = ConsumableCatalog[consumableId] ?: return
    GanguDialog(
        title = info.title,
        onDismiss = onDismiss,
        description = info.description,
        primaryAction = DialogAction("Buy 1 (${info.price} coins)", { onBuy(info.id) }),
        secondaryAction = DialogAction("Cancel", onDismiss, ButtonVariant.SECONDARY),
    )
}

// ── Store error dialog ──

@Composable
internal fun StoreErrorDialog(message: String, onDismiss: () -> Unit) {
    // Wraps GanguErrorDialog with the fixed title "Store"; the message comes from the caller.
    GanguErrorDialog(title = "Store", message = message, onDismiss = onDismiss)
}

// ── Spy dialog ──

@Composable
internal fun SpyDialog(
    title: String,
    players: List<SpyPlayer>,
    selectedPlayerId: String?,
    board: Board?,
    markedNumbers: Set<Int>,
    boardStyle: BoardStyle,
    onSelectPlayer: (String) -> Unit,
    onBackToList: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val s = GanguTheme.spacing
    // This is the header name for detail mode. It falls back to "" when selectedPlayerId is null
    // or matches no player, so an unknown id gives an empty title above the board.
    val selectedPlayerName = players.find { it.id == selectedPlayerId }?.name ?: ""

    // The platform dialog sends back presses and outside taps to onDismiss, the same callback the
    // Close buttons use.
    Dialog(onDismissRequest = onDismiss) {
        GanguCard {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(s.small),
            ) {
                // This composable keeps no selection state of its own. A null id shows the list,
                // and any other value shows detail mode, so the view changes only when the caller
                // passes a different selectedPlayerId.
                if (selectedPlayerId == null) {
                    Text(
                        title,
                        style = MaterialTheme.typography.titleLarge,
                        color = colors.onSurface,
                    )
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Each row is clickable over its full width and reports that player's id.
                        // An empty players list leaves only the title and the Close button.
                        for (player in players) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(colors.surface.copy(alpha = 0.5f))
                                    .clickable { onSelectPlayer(player.id) }
                                    .padding(12.dp),
                            ) {
                                Text(player.name, color = colors.onSurface)
                            }
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        GanguButton(
                            text = "Close",
                            onClick = onDismiss,
                            variant = ButtonVariant.TERTIARY,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                } else {
                    // SpaceBetween places Back at the start, the name in the middle and Close at
                    // the end.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        GanguButton(text = "Back", onClick = onBackToList, variant = ButtonVariant.TERTIARY)
                        Text(
                            selectedPlayerName,
                            style = MaterialTheme.typography.titleLarge,
                            color = colors.onSurface,
                        )
                        TextButton(onClick = onDismiss) {
                            Text("Close", color = colors.secondary)
                        }
                    }
                    // With a null board, detail mode shows only the header row and no grid.
                    if (board != null) {
                        BoardComponent(
                            board = board,
                            markedNumbers = markedNumbers,
                            boardStyle = boardStyle,
                            showMarked = true,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Read-only view of another player's board; with showMarked false every cell shows unmarked.
 */
@Composable
internal fun BoardComponent(
    board: Board,
    markedNumbers: Set<Int>,
    boardStyle: BoardStyle,
    showMarked: Boolean,
) {
    // Passes the cell numbers in board.cells order with gridSize as the column count. Clicks are
    // disabled and the handler is an empty lambda, so the grid can only be viewed.
    BoardGrid(
        columns = board.gridSize,
        numbers = board.cells.map { it.number },
        markedNumbers = if (showMarked) markedNumbers else emptySet(),
        style = boardStyle,
        clickEnabled = false,
        onCellClick = {},
    )
}

// ── Free hint button ──

@Composable
internal fun FreeHintButton(
    hintsAvailable: Int,
    hintsRemaining: Int,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // All three conditions must hold. For example, enabled true with hintsAvailable 2 and
    // hintsRemaining 0 gives an inactive button: grey icon, dimmed text, no click.
    val active = enabled && hintsAvailable > 0 && hintsRemaining > 0

    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(colors.surface.copy(alpha = 0.6f))
            .then(if (active) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Rounded.Lightbulb,
                contentDescription = stringResource(R.string.free_hint_button),
                modifier = Modifier.size(18.dp),
                tint = if (active) colors.tertiary else colors.onSurface.copy(alpha = 0.4f),
            )
            Text(
                text = stringResource(R.string.free_hint_remaining, hintsRemaining),
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                color = if (active) colors.onSurface else colors.onSurface.copy(alpha = 0.5f),
            )
        }
    }
}
