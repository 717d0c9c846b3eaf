/*
 * Wraps app content in a Material 3 theme built from whichever game theme ThemeManager currently
 * exposes. Each theme change flows from the collected state into thirteen animated colors, then
 * into a dark or light color scheme. The same state also sets the system bar icon contrast and the
 * navigation bar color. Theme, config, shapes, spacing and the haptics flag are provided as
 * composition locals around MaterialTheme.
 */
package com.welrario.gangugu.ui.theme

import android.app.Activity
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.welrario.gangugu.core.design.GameTheme
import com.welrario.gangugu.core.design.LocalGanguShapes
import com.welrario.gangugu.core.design.LocalGanguSpacing
import com.welrario.gangugu.core.design.ThemeConfig
import com.welrario.gangugu.core.design.ThemeManager
import com.welrario.gangugu.core.design.DefaultShapes
import com.welrario.gangugu.core.design.DefaultSpacing
import com.welrario.gangugu.core.design.GanguMaterialShapes
import com.welrario.gangugu.core.design.rememberGanguTypography
import com.welrario.gangugu.core.haptics.LocalHapticsEnabled

/**
 * Shared by every color animation so all roles finish their transition together.
 */
private const val ThemeTransitionDurationMs = 400

/**
 * Static local: a new value recomposes the whole provided subtree, not just its readers. The Neon
 * default applies only when read outside AppTheme.
 */
val LocalGameTheme = staticCompositionLocalOf<GameTheme> { GameTheme.Neon }

val LocalGameThemeConfig = staticCompositionLocalOf<ThemeConfig> { GameTheme.Neon.config }

@Composable
fun AppTheme(
    hapticsEnabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Collecting the flow makes AppTheme recompose whenever ThemeManager switches themes.
    val theme by ThemeManager.currentTheme.collectAsState()
    val config = theme.config

    // A theme change starts every animation at once, and each reaches its new target after 400 ms.
    // A second change mid-flight continues from the current in-between color.
    val primaryColor by animateColorAsState(config.primary, animationSpec = tween(ThemeTransitionDurationMs), label = "primary")
    val onPrimaryColor by animateColorAsState(config.onPrimary, animationSpec = tween(ThemeTransitionDurationMs), label = "onPrimary")
    val secondaryColor by animateColorAsState(config.secondary, animationSpec = tween(ThemeTransitionDurationMs), label = "secondary")
    val onSecondaryColor by animateColorAsState(config.onSecondary, animationSpec = tween(ThemeTransitionDurationMs), label = "onSecondary")
    val tertiaryColor by animateColorAsState(config.accent, animationSpec = tween(ThemeTransitionDurationMs), label = "tertiary")
    // onTertiary animates toward the same onPrimary target, so the two always end on one color.
    val onTertiaryColor by animateColorAsState(config.onPrimary, animationSpec = tween(ThemeTransitionDurationMs), label = "onTertiary")
    val backgroundColor by animateColorAsState(config.background, animationSpec = tween(ThemeTransitionDurationMs), label = "background")
    val onBackgroundColor by animateColorAsState(config.onBackground, animationSpec = tween(ThemeTransitionDurationMs), label = "onBackground")
    val surfaceColor by animateColorAsState(config.surface, animationSpec = tween(ThemeTransitionDurationMs), label = "surface")
    val onSurfaceColor by animateColorAsState(config.onSurface, animationSpec = tween(ThemeTransitionDurationMs), label = "onSurface")
    val errorColor by animateColorAsState(config.error, animationSpec = tween(ThemeTransitionDurationMs), label = "error")
    val onErrorColor by animateColorAsState(config.onError, animationSpec = tween(ThemeTransitionDurationMs), label = "onError")
    // The config's glassBorder drives outlineVariant, the only outline role overridden here.
    val outlineColor by animateColorAsState(config.glassBorder, animationSpec = tween(ThemeTransitionDurationMs), label = "outlineVariant")

    // isDark picks the base scheme, so every role not passed below falls back to that scheme's
    // built-in default.
    val colorScheme = if (config.isDark) {
        darkColorScheme(
            primary = primaryColor,
            onPrimary = onPrimaryColor,
            secondary = secondaryColor,
            onSecondary = onSecondaryColor,
            tertiary = tertiaryColor,
            onTertiary = onTertiaryColor,
            background = backgroundColor,
            onBackground = onBackgroundColor,
            surface = surfaceColor,
            onSurface = onSurfaceColor,
            error = errorColor,
            onError = onErrorColor,
            outlineVariant = outlineColor,
        )
    } else {
        lightColorScheme(
            primary = primaryColor,
            onPrimary = onPrimaryColor,
            secondary = secondaryColor,
            onSecondary = onSecondaryColor,
            tertiary = tertiaryColor,
            onTertiary = onTertiaryColor,
            background = backgroundColor,
            onBackground = onBackgroundColor,
            surface = surfaceColor,
            onSurface = onSurfaceColor,
            error = errorColor,
            onError = onErrorColor,
            outlineVariant = outlineColor,
        )
    }

    val view = LocalView.current
    // Edit mode, as in previews, skips the window access below.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful recomposition. Because backgroundColor changes
        // every animation frame, the navigation bar follows the fade rather than jumping.
        SideEffect {
            val window = (view.context as Activity).window
            val insetsController = WindowCompat.getInsetsController(window, view)
            // This controls the color of the ICONS (battery, time, etc.)
            insetsController.isAppearanceLightStatusBars = !config.isDark
            insetsController.isAppearanceLightNavigationBars = !config.isDark

            @Suppress("DEPRECATION")
            window.navigationBarColor = backgroundColor.toArgb()
        }
    }

    // LocalGameThemeConfig receives the raw config, so its readers switch instantly while
    // colorScheme is still animating.
    CompositionLocalProvider(
        LocalGameTheme provides theme,
        LocalGameThemeConfig provides theme.config,
        LocalGanguShapes provides DefaultShapes,
        LocalGanguSpacing provides DefaultSpacing,
        LocalHapticsEnabled provides hapticsEnabled,
    ) {
        // Typography is built inside the provider block, so the locals above are in scope when it
        // is remembered.
        val typography = rememberGanguTypography()
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = GanguMaterialShapes,
            typography = typography,
            content = content,
        )
    }
}
