package com.welrario.gangugu.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welrario.gangugu.core.design.LocalGanguSpacing

/**
 * Developer notes:
 * Small utility modifier extensions for repeated layout and background patterns.
 *
 * What:
 * - Adds default padding based on theme spacing.
 * - Adds a full-screen background with the given color.
 */

@Composable
fun Modifier.screenPadding(): Modifier {
    // Spacing comes from composition, hence @Composable here; the same large inset applies on all
    // four sides.
    val spacing = LocalGanguSpacing.current
    return this.padding(spacing.large)
}

/**
 * Fills the full incoming constraints before painting, so the color reaches the parent's edges.
 */
@Composable
fun Modifier.screenBackground(color: Color): Modifier =
    this.fillMaxSize().background(color)
