package com.welrario.gangugu.core.design

import androidx.compose.ui.graphics.Color

/**
 * The palette DesignSystem hands out. Like ThemeConfig, the text and border defaults derive from
 * onBackground and onSurface, so a theme only has to give the ten base roles.
 */
data class GanguColors(
    val primary: Color,
    val secondary: Color,
    val background: Color,
    val surface: Color,
    val onPrimary: Color,
    val onSecondary: Color,
    val onBackground: Color,
    val onSurface: Color,
    val accent: Color,
    val glowColor: Color,
    val isDark: Boolean = true,
    val textPrimary: Color = onBackground,
    val textSecondary: Color = onSurface.copy(alpha = 0.7f),
    val glassBorder: Color = onSurface.copy(alpha = 0.12f),
    val error: Color = Color(0xFFEF4444),
    val success: Color = Color(0xFF22C55E),
)
