/*
 * Lays out the shared multiplayer game screen and three helpers that the LAN and online screens
 * put inside it. GameScreenFrame draws only from its parameters and hands every click back to the
 * caller, and the board and the consumables are slots the caller fills. MultiplayerConsumables
 * turns StoreData into counts, which default to 0 while the store is null, and passes each count
 * to the matching click handler. MultiplayerResultCard shows a spinner until the result is
 * settled, then the coin change and the ad offer. PostGameInterstitial keys one effect on the
 * match and one on settlement, so loading and showing happen at different moments.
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
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welrario.gangugu.core.design.BoardStyle
import com.welrario.gangugu.domain.repository.StoreData
import com.welrario.gangugu.feature.game.PostGameAdOffer
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.DialogAction
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.components.CountdownTimer
import com.welrario.gangugu.ui.screens.game.components.ConsumableRow
import com.welrario.gangugu.ui.theme.GanguTheme

/**
 * The layout the multiplayer game screens share: turn line and icons, the "GANGU GU" logo lit one
 * letter per completed line, the turn timer, the board, the remaining/last-call footer and the
 * consumables.
 */
@Composable
internal fun GameScreenFrame(
    title: String,
    subtitle: String,
    lines: Int,
    progress: Float,
    boardStyle: BoardStyle,
    lastCalled: Int?,
    remaining: Int,
    message: String?,
    soundIcon: @Composable () -> Unit,
    onSoundClick: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onLeaveClick: () -> Unit,
    consumables: @Composable () -> Unit,
    board: @Composable () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(spacing.medium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the two title lines all leftover width, which keeps the three icon
            // buttons pressed to the right edge.
            Column(Modifier.weight(1f)) {
                Text(title, color = colors.primary, style = MaterialTheme.typography.labelSmall)
                Text(subtitle, color = colors.onBackground, style = MaterialTheme.typography.titleMedium)
            }
            // The caller supplies the sound icon, so its on/off look follows the caller's state;
            // this frame only forwards the click.
            IconButton(onClick = onSoundClick) { soundIcon() }
            IconButton(onClick = onNavigateToSettings) {
                Icon(Icons.Rounded.Settings, "Settings", tint = colors.onSurface.copy(alpha = 0.8f))
            }
            IconButton(onClick = onLeaveClick) {
                Icon(Icons.Rounded.Close, "Leave", tint = colors.onSurface.copy(alpha = 0.8f))
            }
        }
        Spacer(Modifier.height(spacing.large))
        // A letter is lit when its index is below lines. "GANGU GU" has 8 characters and the space
        // is index 5, so lines = 5 lights "GANGU", lines = 6 also lights the space with no visible
        // change, and lines of 8 or more lights every letter.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            "GANGU GU".forEachIndexed { index, char ->
                Text(
                    text = char.toString(),
                    modifier = Modifier.padding(horizontal = 4.dp),
                    color = if (index < lines) colors.secondary else colors.onSurface.copy(alpha = 0.3f),
                    style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Bold),
                )
            }
        }
        Spacer(Modifier.height(spacing.large))
        // progress is passed through unchanged, so the caller computes the fraction of the turn
        // that is left.
        CountdownTimer(progress = progress, boardStyle = boardStyle, modifier = Modifier.padding(horizontal = 32.dp))
        Spacer(Modifier.height(spacing.medium))
        // weight(1f) gives the board all the vertical space left between the timer and the footer,
        // which keeps the footer and the consumables at the bottom.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) { board() }
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = spacing.small),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text("REMAINING", color = colors.onSurface.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)
                Text("$remaining", color = colors.onBackground, style = MaterialTheme.typography.titleLarge)
            }
            // The message is drawn only when it is non-null. SpaceBetween then places it between
            // the REMAINING and LAST CALL columns.
            message?.let { Text(it, color = colors.error, style = MaterialTheme.typography.bodyMedium) }
            Column(horizontalAlignment = Alignment.End) {
                Text("LAST CALL", color = colors.onSurface.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)
                // "-" is shown while nothing has been called yet.
                Text(lastCalled?.toString() ?: "-", color = colors.secondary, style = MaterialTheme.typography.titleLarge)
            }
        }
        consumables()
    }
}

/**
 * The consumables row of the LAN and online games: counts from the player's store, AI move and spy
 * while the match is played, extend time when [etEnabled]; each click is handed its count.
 */
@Composable
internal fun MultiplayerConsumables(
    store: StoreData?,
    aiPremium: Boolean,
    isPlaying: Boolean,
    etEnabled: Boolean,
    onAiClick: (aiCount: Int) -> Unit,
    onEtClick: (etCount: Int) -> Unit,
    onSpyClick: (spyCount: Int) -> Unit,
) {
    // A null store, for example one that is still loading, shows 0 of every consumable.
    val aiCount = store?.consumableAi ?: 0
    val etCount = store?.consumableEt ?: 0
    val spyCount = store?.consumableSpy ?: 0
    // AI and spy are both enabled by isPlaying, while extend time follows only etEnabled, so the
    // caller alone decides when extending is allowed.
    ConsumableRow(
        aiCount = aiCount,
        etCount = etCount,
        spyCount = spyCount,
        aiPremium = aiPremium,
        aiEnabled = isPlaying,
        etEnabled = etEnabled,
        spyEnabled = isPlaying,
        onAiClick = { onAiClick(aiCount) },
        onEtClick = { onEtClick(etCount) },
        onSpyClick = { onSpyClick(spyCount) },
    )
}

/**
 * The finished multiplayer match: outcome, rank, the coins once settled, the post-game ad offer,
 * then Play Again or Leave.
 */
@Composable
internal fun MultiplayerResultCard(
    title: String,
    rankLine: String?,
    settled: Boolean,
    earned: Long,
    offer: PostGameAdOffer?,
    offerClaimed: Boolean,
    offerAwarded: Long,
    onClaimOffer: () -> Unit,
    onPlayAgain: () -> Unit,
    onLeave: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // onDismissRequest does nothing and dismissible is false, so only Play Again or Leave can
    // close the card.
    GanguDialog(
        title = title,
        onDismissRequest = {},
        dismissible = false,
        primaryAction = DialogAction("Play Again", onPlayAgain),
        secondaryAction = DialogAction("Leave", onLeave, ButtonVariant.SECONDARY),
    ) {
        rankLine?.let { Text(it, color = colors.onSurface, style = MaterialTheme.typography.bodyLarge) }
        // Until settled, the spinner takes the place of both the coin line and the ad offer.
        if (!settled) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.padding(end = 8.dp), color = colors.primary)
                Text("Processing...", color = colors.onSurface.copy(alpha = 0.8f))
            }
        } else {
            Text(
                text = when {
                    // A positive amount gets an explicit "+". A negative amount already carries
                    // its minus sign, so -50 shows as "-50 coins".
                    earned > 0L -> "+$earned coins"
                    earned < 0L -> "$earned coins"
                    else -> "No coins won or lost"
                },
                color = when {
                    earned > 0L -> colors.secondary
                    earned < 0L -> colors.error
                    else -> colors.onSurface.copy(alpha = 0.8f)
                },
                style = MaterialTheme.typography.bodyLarge,
            )
            // The ad offer only follows a settled result, as in the bot match.
            when {
                // The order of the cases matters. A null offer shows nothing, an unclaimed offer
                // shows a clickable pill, a claimed offer with an award above 0 shows the bonus,
                // and a claimed offer with no award shows its label dimmed.
                offer == null -> Unit
                !offerClaimed -> Text(
                    text = offer.label,
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.primary.copy(alpha = 0.08f))
                        .clickable(onClick = onClaimOffer)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = colors.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
                offerAwarded > 0L -> Text("Bonus claimed: +$offerAwarded coins", color = colors.secondary)
                else -> Text(offer.label, color = colors.onSurface.copy(alpha = 0.7f))
            }
        }
    }
}

/**
 * Readies an interstitial when a match starts (each new [matchKey]) and, once its result is
 * [settled], lets the ad policy and its caps decide whether to show it.
 */
@Composable
internal fun PostGameInterstitial(
    monetizationViewModel: MonetizationViewModel,
    matchKey: Any?,
    settled: Boolean,
    isPremiumUser: Boolean,
    lostBadly: Boolean,
) {
    // Keyed on matchKey, so the interstitial loads once for each match rather than on every
    // recomposition.
    LaunchedEffect(matchKey) { monetizationViewModel.loadInterstitial() }
    // Keyed on settled, so the effect runs again each time settled changes, but it asks to show
    // the ad only when the new value is true.
    LaunchedEffect(settled) {
        if (settled) monetizationViewModel.maybeShowPostGameInterstitial(isPremiumUser, lostBadly)
    }
}
