package com.welrario.gangugu.core.design

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal for Gangugu spacing tokens.
 */
val LocalGanguSpacing = staticCompositionLocalOf { GanguSpacing() }

/**
 * Default spacing instance for use outside composable context.
 */
val DefaultSpacing = GanguSpacing()
