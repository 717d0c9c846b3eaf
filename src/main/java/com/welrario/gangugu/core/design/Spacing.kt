package com.welrario.gangugu.core.design

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing scale on a 4 dp grid, smallest to largest.
 */
data class GanguSpacing(
    val extraSmall: Dp = 4.dp,
    val small: Dp = 8.dp,
    val medium: Dp = 16.dp,
    val large: Dp = 24.dp,
    val extraLarge: Dp = 32.dp,
)

/**
 * CompositionLocal for Gangugu spacing tokens.
 */
val LocalGanguSpacing = staticCompositionLocalOf { GanguSpacing() }

/**
 * Default spacing instance for use outside composable context.
 */
val DefaultSpacing = GanguSpacing()
