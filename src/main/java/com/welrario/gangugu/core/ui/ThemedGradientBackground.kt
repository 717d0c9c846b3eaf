/*
 * Fills its box with a vertical gradient made from the theme's colors and draws the box's content
 * on top of it. An infinite transition moves one float from 0 to 1 and back. The draw-cache block
 * reads that value to place the gradient's start and end, so each new value rebuilds the brush.
 */
package com.welrario.gangugu.core.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush

import com.welrario.gangugu.core.design.ThemeConfig

@Composable
fun ThemedGradientBackground(
    theme: ThemeConfig,
    modifier: Modifier = Modifier
) {
    val transition = rememberInfiniteTransition(label = "themed_gradient")
    // With Reverse repeat the value rises from 0 to 1 over 18 seconds and then falls back over 18
    // seconds, so one full sweep takes 36 seconds.
    val shift = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 18000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "gradient_shift"
    )

    // The background color sits at both ends, so the band fades back into the base color above and
    // below it. Primary and accent are made partly transparent.
    val colors = listOf(
        theme.background,
        theme.surface,
        theme.primary.copy(alpha = 0.60f),
        theme.accent.copy(alpha = 0.40f),
        theme.background
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .drawWithCache {
                // The gradient band slowly moves between its start and end positions
                val t = shift.value
                // At t = 0 the gradient spans 10% to 90% of the height; at t = 1 it spans 30% to
                // 80%. On a 1000 px box that is 100..900 px and then 300..800 px.
                val brush = Brush.verticalGradient(
                    colors = colors,
                    startY = size.height * (0.10f + (0.20f * t)),
                    endY = size.height * (0.90f - (0.10f * t))
                )
                onDrawWithContent {
                    // The gradient is drawn before the content, so the content always paints over
                    // it.
                    drawRect(brush)
                    drawContent()
                }
            }
    )
}
