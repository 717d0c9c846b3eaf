/*
 * Shows the coin warning for a game against the bot. It reads the isPremium state on each
 * composition and shows either a premium notice or the amount the player will lose.
 */
package com.welrario.gangugu.ui.screens.game

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class LocalBotGameLossText(private val lossCoins: Long, private val colorScheme: ColorScheme, private val isPremium: State<Boolean>) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // With lossCoins = 50 and no premium, this shows "You will lose: -50 coins." in the error
        // colour. With premium, it shows the notice in the primary colour.
        Text(if (isPremium.value) "Premium active: no coins will be deducted." else "You will lose: -" + lossCoins + " coins.", color = if (isPremium.value) colorScheme.primary else colorScheme.error, style = MaterialTheme.typography.bodyMedium)
    }
}
