/*
 * Supplies a fallback color set for Compose screens and copies each field of a theme configuration
 * into the same color holder. The composition local yields a dark scheme built from the palette
 * constants wherever no provider sets one.
 */
@file:JvmName("ColorKt")

package com.welrario.gangugu.core.design

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Gangu Brand Palette
val NeonBlue    = Color(0xFF6366F1)
/**
 * Reused as the default scheme's secondary color.
 */
val ElectricPurple = Color(0xFFD946EF)
val DeepDarkBackground = Color(0xFF0F172A)

// Default CompositionLocal
val LocalGanguColors: ProvidableCompositionLocal<GanguColors> = staticCompositionLocalOf {
    // Built only where no provider supplies colors. textPrimary, textSecondary and glassBorder are
    // not passed, so they take the constructor's own values. Because the local is static, changing
    // a provided value recomposes the whole subtree under the provider.
    GanguColors(
        primary         = NeonBlue,
        secondary       = ElectricPurple,
        background      = DeepDarkBackground,
        surface         = Color.Black,
        onPrimary       = Color.White,
        onSecondary     = Color.White,
        onBackground    = Color.White,
        onSurface       = Color.Gray,
        accent          = Color.Cyan,
        glowColor       = NeonBlue,
        isDark          = true
    )
}

/**
 * Convert a ThemeConfig into a GanguColors instance.
 */
fun ThemeConfig.toGanguColors() = GanguColors(
    primary         = this.primary,
    secondary       = this.secondary,
    background      = this.background,
    surface         = this.surface,
    onPrimary       = this.onPrimary,
    onSecondary     = this.onSecondary,
    onBackground    = this.onBackground,
    onSurface       = this.onSurface,
    accent          = this.accent,
    glowColor       = this.glowColor,
    isDark          = this.isDark,
    textPrimary     = this.textPrimary,
    textSecondary   = this.textSecondary,
    glassBorder     = this.glassBorder,
)
