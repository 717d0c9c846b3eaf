/*
 * Shows a coin balance as a capsule: a translucent surface-coloured pill holding an
 * accent-coloured dot and the abbreviated amount. The compact flag shrinks the dot from 24 dp to
 * 16 dp and uses a smaller text style. formatCoinAmount builds the text, and the preview shows
 * 2500 rendered as "2.5K" inside the app theme.
 */
package com.welrario.gangugu.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.welrario.gangugu.core.design.DesignSystem
import com.welrario.gangugu.core.design.GanguGuTheme

/**
 * Coin display widget showing the current coin balance.
 */
@Composable
fun CoinDisplay(
    amount: Long,
    modifier: Modifier = Modifier,
    compact: Boolean = false
) {
    val colors = DesignSystem.colors
    val typography = DesignSystem.typography
    val spacing = DesignSystem.spacing

    // CircleShape on a row gives a pill shape, because the corner radius is half the row's height.
    Row(
        modifier = modifier
            .background(
                color = colors.surface.copy(alpha = 0.8f),
                shape = CircleShape
            )
            .padding(
                horizontal = spacing.medium,
                vertical = spacing.extraSmall
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Coin icon placeholder
        Box(
            modifier = Modifier
                .size(if (compact) 16.dp else 24.dp)
                .clip(CircleShape)
                .background(colors.accent)
        )
        
        Spacer(modifier = Modifier.width(spacing.small))
        
        // Coin amount
        val formattedAmount = formatCoinAmount(amount)
        // Compact mode uses labelSmall; otherwise h3 is used. Either way the text uses the accent
        // colour to match the dot.
        Text(
            text = formattedAmount,
            style = if (compact) typography.labelSmall else typography.h3,
            color = colors.accent
        )
    }
}

/**
 * Format coin amount for display (e.g., "2.5K", "1.2M").
 */
fun formatCoinAmount(amount: Long): String {
    // Thresholds are checked largest first, so 2_500 becomes 2.5 and then "2.5K". Values below
    // 1,000, including negatives, are printed in full. format uses the default locale, so the
    // decimal separator can be a comma.
    return when {
        // A value of 2_400_000 divides to 2.4, which gives "2.4M".
        amount >= 1_000_000 -> "${(amount / 1_000_000.0).let { "%.1fM".format(it) }}"
        amount >= 1_000 -> "${(amount / 1_000.0).let { "%.1fK".format(it) }}"
        else -> amount.toString()
    }
}

/**
 * Renders in the IDE preview only, using the app theme so that DesignSystem values resolve.
 */
@Preview(showBackground = true)
@Composable
fun PreviewCoinDisplay() {
    GanguGuTheme {
        CoinDisplay(amount = 2500L)
    }
}
