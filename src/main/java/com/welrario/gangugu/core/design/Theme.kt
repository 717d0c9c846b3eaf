/*
 * Wraps composable content in the app theme: it reads the selected theme from ThemeManager, turns
 * its config into gangu colors, maps those onto a Material 3 light or dark color scheme, and
 * provides colors, typography, shapes and spacing through composition locals around MaterialTheme.
 */
package com.welrario.gangugu.core.design

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

@Composable
fun GanguGuTheme(content: @Composable () -> Unit) {
    // Collecting as state makes this composable recompose whenever ThemeManager emits a new
    // selection, so the tree restyles in place.
    val selectedTheme by ThemeManager.currentTheme.collectAsState()
    val ganguColors = selectedTheme.config.toGanguColors()

    // isDark picks the builder; only nine slots are copied, so others such as tertiary and onError
    // keep that builder's defaults.
    val materialColors = if (ganguColors.isDark) {
        darkColorScheme(
            primary = ganguColors.primary,
            onPrimary = ganguColors.onPrimary,
            secondary = ganguColors.secondary,
            onSecondary = ganguColors.onSecondary,
            background = ganguColors.background,
            onBackground = ganguColors.onBackground,
            surface = ganguColors.surface,
            onSurface = ganguColors.onSurface,
            error = ganguColors.error,
        )
    } else {
        lightColorScheme(
            primary = ganguColors.primary,
            onPrimary = ganguColors.onPrimary,
            secondary = ganguColors.secondary,
            onSecondary = ganguColors.onSecondary,
            background = ganguColors.background,
            onBackground = ganguColors.onBackground,
            surface = ganguColors.surface,
            onSurface = ganguColors.onSurface,
            error = ganguColors.error,
        )
    }

    CompositionLocalProvider(
        LocalGanguColors provides ganguColors,
        LocalGanguTypography provides DefaultTypography,
        LocalGanguShapes provides DefaultShapes,
        LocalGanguSpacing provides DefaultSpacing,
    ) {
        MaterialTheme(
            colorScheme = materialColors,
            content = content,
        )
    }
}
