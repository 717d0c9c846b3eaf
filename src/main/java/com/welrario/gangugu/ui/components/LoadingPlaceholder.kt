/*
 * Draws a rounded placeholder bar whose faint tint pulses while content loads, using either a
 * fixed width or the full available width.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun LoadingPlaceholder(
    modifier: Modifier = Modifier,
    height: Dp = 16.dp,
    width: Dp? = null
) {
    val colorScheme = MaterialTheme.colorScheme
    val transition = rememberInfiniteTransition(label = "loading_shimmer")
    // Alpha moves from 0.35 to 0.75 over 900 ms and then back, so one full pulse takes 1800 ms and
    // repeats while the bar is shown.
    val alpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.75f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900),
            repeatMode = RepeatMode.Reverse
        ),
        label = "loading_alpha"
    )
    // A null width stretches the bar across its parent; a given width is applied to the caller's
    // modifier.
    val sizedModifier = if (width != null) {
        modifier.width(width)
    } else {
        modifier.fillMaxWidth()
    }
    // The animated alpha is scaled by 0.2, so the tint ranges from 0.07 to 0.15 opacity.
    Box(
        modifier = sizedModifier
            .height(height)
            .clip(RoundedCornerShape(8.dp))
            .background(colorScheme.onSurface.copy(alpha = alpha * 0.2f))
    )
}
