package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.welrario.gangugu.domain.economy.EconomyEngine
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlin.math.roundToLong

/**
 * Card for one player in the room: name, host and premium badges, ready state,
 * bet and estimated win, and for the local player an expandable bet tier picker.
 */
@Composable
fun PlayerItem(
    player: Player,
    playerCount: Int,
    isPremium: Boolean = false,
    isLocalPlayer: Boolean = false,
    betEditable: Boolean = false,
    onBetTierSelected: (Int) -> Unit = {}
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    // Keyed on player.id, so the picker's expanded state starts collapsed again if this card is
    // reused for a different player.
    val isBetExpanded = remember(player.id) { mutableStateOf(false) }

    GanguCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = if (player.isReady) colorScheme.surface.copy(alpha = 0.3f) 
                        else colorScheme.background.copy(alpha = 0.5f)
    ) {
        Column(modifier = Modifier.padding(spacing.small)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(if (player.isReady) colorScheme.primary else colorScheme.surface.copy(alpha = 0.6f))
                )
                Spacer(Modifier.width(spacing.medium))
                // Takes the remaining width so the ready check icon stays at the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = player.name, color = colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
                        if (player.isHost) {
                            Spacer(Modifier.width(spacing.small))
                            Text(
                                text = "HOST", modifier = Modifier.background(colorScheme.secondary.copy(alpha = 0.2f), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp),
                                color = colorScheme.secondary, style = MaterialTheme.typography.labelSmall
                            )
                        }
                        if (isPremium) {
                            Spacer(Modifier.width(spacing.small))
                            Text(
                                text = "👑 PREMIUM PLAYER", modifier = Modifier.background(colorScheme.tertiary.copy(alpha = 0.15f), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp),
                                color = colorScheme.tertiary, style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    // With fewer than two players no estimate is computed and the win bracket is
                    // left out of the text. Otherwise the bet is scaled by the winner multiplier
                    // and rounded to the nearest whole value. For example, a bet of 150 with a
                    // multiplier of 1.85 gives 277.5, shown as Win +278.
                    val estimatedWin = if (playerCount >= 2) {
                        val mult = EconomyEngine.multiplayerWinnerMultiplier(playerCount)
                        (player.bet * mult * 1.0).roundToLong()
                    } else 0L
                    val rightText = buildString {
                        append(if (player.isReady) "Ready" else "Not Ready")
                        append(" ")
                        append("•")
                        append(" Bet ")
                        append(player.bet)
                        // Same threshold as estimatedWin, so a zero estimate is never shown.
                        if (playerCount >= 2) {
                            append("  [Win +")
                            append(estimatedWin)
                            append("]")
                        }
                    }
                    // The row is tappable only for the local player while bets are editable. Both
                    // branches apply the same padding so the layout does not shift. The clip comes
                    // before clickable so the ripple stays rounded, and the padding comes after it
                    // so the padded area also takes taps.
                    val rowClickModifier =
                        if (isLocalPlayer && betEditable) {
                            Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .clickable {
                                    SoundManager.play(SoundEffect.CLICK)
                                    isBetExpanded.value = !isBetExpanded.value
                                }
                                .padding(horizontal = 8.dp, vertical = 6.dp)
                        } else {
                            Modifier.padding(horizontal = 8.dp, vertical = 6.dp)
                        }

                    Row(
                        modifier = rowClickModifier,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = rightText,
                            modifier = Modifier.weight(1f),
                            color = if (player.isReady) colorScheme.primary else colorScheme.onSurface.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.bodySmall
                        )
                        // The chevron appears only where the row is tappable and follows the
                        // expanded state.
                        if (isLocalPlayer && betEditable) {
                            Spacer(Modifier.width(spacing.small))
                            Icon(
                                if (isBetExpanded.value) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                                contentDescription = if (isBetExpanded.value) "Collapse bet options" else "Expand bet options",
                                modifier = Modifier.size(18.dp),
                                tint = colorScheme.onSurface.copy(alpha = 0.7f)
                            )
                        }
                    }
                }
                // No content description is set because the ready state is already spelled out in
                // the text.
                if (player.isReady) Icon(Icons.Rounded.CheckCircle, null, tint = colorScheme.primary)
            }

            // Expandable bet options inside the local player's card
            if (isLocalPlayer && betEditable && isBetExpanded.value) {
                Spacer(Modifier.height(spacing.small))
                // Scrolls sideways so tiers that overflow the card width stay reachable.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(spacing.small),
                    verticalAlignment = Alignment.Top
                ) {
                    // A tier is highlighted only when it equals the current bet exactly. A bet
                    // outside BET_TIERS highlights none.
                    MultiplayerMatchRules.BET_TIERS.forEach { tier ->
                        val selected = player.bet == tier
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .background(if (selected) colorScheme.primary else colorScheme.surface)
                                .clickable {
                                    SoundManager.play(SoundEffect.CLICK)
                                    // The chosen tier is only reported here. The label and
                                    // highlight change only once the caller passes back a player
                                    // with the new bet.
                                    onBetTierSelected(tier)
                                    isBetExpanded.value = false // Auto-collapse on selection
                                }
                                .padding(horizontal = 14.dp, vertical = 8.dp)
                        ) {
                            Text(
                                text = tier.toString(),
                                color = if (selected) colorScheme.onPrimary else colorScheme.onSurface.copy(alpha = 0.85f),
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }
                }
            }
        }
    }
}
