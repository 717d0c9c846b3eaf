/*
 * Draws one lazy-list row that shows the latest ad error as a tinted warning banner. The row reads
 * adState during composition, so it recomposes when that State changes. Its colours and the gap
 * between icon and text come from the ColorScheme and GanguSpacing passed in, not from
 * MaterialTheme.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.monetization.model.AdUiState

/** Inline ad-error banner item. */
class TopUpErrorItem(
    private val colorScheme: ColorScheme,
    private val spacing: GanguSpacing,
    private val adState: State<AdUiState>,
) {
    /**
     * This is an extension on LazyItemScope, so it can only be called inside a lazy list item
     * block. The body does not use the scope.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // The clip comes before the background so the tint stays inside the 8 dp rounded corners.
        // Padding comes last, so it insets the icon and text rather than the tinted area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(colorScheme.error.copy(alpha = 0.12f))
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The content description is null because the icon is decorative. The error text next
            // to it carries the meaning for accessibility.
            Icon(
                imageVector = Icons.Rounded.Warning,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colorScheme.error,
            )
            Spacer(Modifier.width(spacing.small))
            // When lastError is null, the text falls back to an empty string, and the banner and
            // icon still draw.
            Text(
                text = adState.value.lastError ?: "",
                color = colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
