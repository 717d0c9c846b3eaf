package com.welrario.gangugu.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Developer notes:
 * Defines a strongly typed container for all color roles used in the theme.
 */
data class GameColors(
    val primary: Color,
    val secondary: Color,
    val tertiary: Color,
    val background: Color,
    val surface: Color,
    val onPrimary: Color,
    val onSecondary: Color,
    val onTertiary: Color,
    val onBackground: Color,
    val onSurface: Color,
    val gridLine: Color,
    val gridCell: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val glass: Color,
    val glassBorder: Color
)
