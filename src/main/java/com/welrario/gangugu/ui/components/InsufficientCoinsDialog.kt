/*
 * Shows a dialog telling the player they lack coins, with a watch-ad action, a dismiss action and
 * an optional emergency rescue. The remaining daily counts decide whether each option is active,
 * which label and button variant it gets, and whether its callback fires. GanguDialog draws the
 * frame and the two actions, and the counters and the rescue block go inside as its content.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.welrario.gangugu.R
import com.welrario.gangugu.ui.theme.GanguTheme

/**
 * The last three parameters default to message, adTopupsRemaining and dismissLabel, so a caller
 * can pass either name; if both are given, only the alias is read.
 */
@Composable
fun InsufficientCoinsDialog(
    requiredCoins: Long,
    message: String = "",
    adTopupsRemaining: Int = 0,
    emergencyRescueRemaining: Int = 0,
    onWatchAd: () -> Unit,
    onEmergencyRescue: (() -> Unit)? = null,
    onDismiss: () -> Unit,
    dismissLabel: String = "Cancel",
    // Other names some callers use for message, adTopupsRemaining and dismissLabel.
    details: String = message,
    watchAdsRemaining: Int = adTopupsRemaining,
    dismissText: String = dismissLabel,
) {
    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    val canWatchAd = watchAdsRemaining > 0
    // Rescue counts as available only when uses remain and a callback was supplied, so 1 remaining
    // with no callback still gives false.
    val canRescue = emergencyRescueRemaining > 0 && onEmergencyRescue != null
    // With no ad top-ups left, the primary action keeps its place but switches to the secondary
    // style and its click does nothing; a blank details string falls back to a message naming
    // requiredCoins, so 200 gives "You need at least 200 coins."
    GanguDialog(
        title = "Insufficient coins",
        onDismiss = onDismiss,
        primaryAction = DialogAction(
            label = if (canWatchAd) "Watch Ad (+150 coins)" else "Watch Ad (limit reached)",
            onClick = { if (canWatchAd) onWatchAd() },
            variant = if (canWatchAd) ButtonVariant.PRIMARY else ButtonVariant.SECONDARY
        ),
        secondaryAction = DialogAction(
            label = dismissText,
            onClick = onDismiss,
            variant = ButtonVariant.GHOST
        ),
        message = details.ifBlank { "You need at least $requiredCoins coins." }
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(spacing.small))
            Text(
                text = "Ad top-ups left today: $watchAdsRemaining/3",
                style = MaterialTheme.typography.labelSmall,
                color = colorScheme.onSurface.copy(alpha = 0.7f)
            )
            // The rescue block appears whenever a callback exists, even with zero uses left; in
            // that case the button is disabled and relabelled.
            if (onEmergencyRescue != null) {
                Spacer(Modifier.height(spacing.medium))
                Text(
                    text = stringResource(id = R.string.emergency_rescue_title),
                    style = MaterialTheme.typography.labelLarge,
                    color = colorScheme.onSurface
                )
                Text(
                    text = stringResource(id = R.string.emergency_rescue_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = colorScheme.onSurface.copy(alpha = 0.7f)
                )
                Spacer(Modifier.height(spacing.small))
                GanguButton(
                    text = if (canRescue) "Emergency Rescue (+100)" else "Rescue (used today)",
                    onClick = { if (canRescue) onEmergencyRescue() },
                    style = if (canRescue) ButtonVariant.SECONDARY else ButtonVariant.GHOST,
                    fullWidth = true,
                    enabled = canRescue
                )
                Text(
                    text = "Rescue left today: $emergencyRescueRemaining/1",
                    style = MaterialTheme.typography.labelSmall,
                    color = colorScheme.onSurface.copy(alpha = 0.6f)
                )
            }
        }
    }
}
