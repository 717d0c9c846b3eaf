/*
 * Draws a rounded close icon in the theme's onSurface color at 80% opacity, with "Close" as its
 * accessibility label.
 */
package com.welrario.gangugu.ui.screens.game.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable

@Composable
fun closeIcon(colorScheme: ColorScheme) {
    // Icon is not clickable by itself, so any close action must come from an enclosing element.
    Icon(
        imageVector = Icons.Rounded.Close,
        contentDescription = "Close",
        tint = colorScheme.onSurface.copy(alpha = 0.8f)
    )
}
