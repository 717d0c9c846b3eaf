package com.welrario.gangugu.ui.theme

import androidx.compose.ui.text.TextStyle

/**
 * Developer notes:
 * Simple typography configuration for the theme.
 */
data class GameTypography(
    val titleLarge: TextStyle = TextStyle.Default,
    val bodyMedium: TextStyle = TextStyle.Default,
    val labelSmall: TextStyle = TextStyle.Default
)
