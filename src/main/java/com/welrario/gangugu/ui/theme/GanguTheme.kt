package com.welrario.gangugu.ui.theme

import androidx.compose.runtime.Composable
import com.welrario.gangugu.core.design.GameTheme
import com.welrario.gangugu.core.design.GanguShapes
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.core.design.ThemeConfig
import com.welrario.gangugu.core.design.LocalGanguShapes
import com.welrario.gangugu.core.design.LocalGanguSpacing

/**
 * Developer notes:
 * Central accessor for the theme. Screens use this to access colors, shapes
 * and spacing.
 */
object GanguTheme {

    /**
     * Each getter reads the value provided nearest the caller, so it only works during composition
     * and can differ between subtrees.
     */
    val colors: ThemeConfig
        @Composable get() = LocalGameThemeConfig.current

    val theme: GameTheme
        @Composable get() = LocalGameTheme.current

    val shapes: GanguShapes
        @Composable get() = LocalGanguShapes.current

    val spacing: GanguSpacing
        @Composable get() = LocalGanguSpacing.current
}
