/*
 * Holds the colors describing one theme, plus its light or dark flag.
 */
package com.welrario.gangugu.core.design

import androidx.compose.ui.graphics.Color

/**
 * Later defaults read earlier parameters, so textPrimary follows onBackground while textSecondary
 * and glassBorder take onSurface at 70% and 12% alpha.
 */
data class ThemeConfig(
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
    val onError: Color = Color.White,
)
