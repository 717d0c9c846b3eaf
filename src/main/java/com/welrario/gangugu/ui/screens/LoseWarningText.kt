/*
 * Shows a fixed warning of a 200-coin loss in the supplied colour scheme's error colour, as a
 * child of a column.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun ColumnScope.LoseWarningText(
    colorScheme: ColorScheme
) {
    Text(
        text = "You will lose: -200 coins.",
        style = MaterialTheme.typography.bodyMedium,
        color = colorScheme.error
    )
}
