/*
 * Renders a modal dialog telling the player that the match's free hint allowance is spent, with
 * two choices. The two counts default to 3 and 6 and only feed the body text, so passing other
 * limits changes the wording and nothing else. Both "Not now" and a system dismissal (back press
 * or a tap outside) go to onDismiss, while only "See Premium" calls onSeePremium. The dialog holds
 * no state of its own, so the caller must stop composing it from either callback for it to close.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.welrario.gangugu.ui.theme.GanguTheme

/**
 * Shown when the player has used all free AI hints in a match. Offers the
 * Premium upgrade, or lets the player dismiss the dialog.
 */
@Composable
fun PremiumHintUpsellDialog(
    freeHintsPerMatch: Int = 3,
    premiumHintsPerMatch: Int = 6,
    onSeePremium: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    Dialog(onDismissRequest = onDismiss) {
        // The 24.dp padding comes before clip and background, so it acts as a transparent margin
        // around the card; the later spacing.large padding sits inside the surface-coloured area.
        Column(
            Modifier
                .padding(24.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(colors.surface)
                .padding(spacing.large),
            verticalArrangement = Arrangement.spacedBy(spacing.medium),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Out of AI hints", color = colors.onBackground, style = MaterialTheme.typography.headlineSmall)
            // With the defaults this reads "You've used your 3 free hints this match. Upgrade to
            // Premium for 6 hints per match plus unlimited daily play."
            Text(
                "You've used your $freeHintsPerMatch free hints this match. " +
                    "Upgrade to Premium for $premiumHintsPerMatch hints per match plus unlimited daily play.",
                color = colors.onSurface.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // SpaceEvenly across the full width leaves equal gaps around both buttons, with
            // dismiss on the left and upgrade on the right.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                GanguButton(
                    text = "Not now",
                    onClick = onDismiss,
                    variant = ButtonVariant.SECONDARY,
                )
                GanguButton(
                    text = "See Premium",
                    onClick = onSeePremium,
                    variant = ButtonVariant.PRIMARY,
                )
            }
        }
    }
}
