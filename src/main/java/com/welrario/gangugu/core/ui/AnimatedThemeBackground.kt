/*
 * Paints a full-size themed backdrop: a fixed vertical gradient from the background colour through
 * a translucent surface tone and back, with two faint radial glows drawn behind the box's content.
 * One infinite transition drives two phases that sweep from 0 to 1 and back over different
 * periods, so the glows drift out of step. The phases are read inside drawWithCache, so the cached
 * orb sizes are rebuilt as they change, and content is drawn last so it sits above the glows.
 */
package com.welrario.gangugu.core.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.minDimension
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

import com.welrario.gangugu.core.design.ThemeConfig

/**
 * Theme-reactive animated background with subtle motion.
 * Uses ThemeConfig colors.
 */
@Composable
fun AnimatedThemeBackground(
    theme: ThemeConfig,
    modifier: Modifier = Modifier
) {
    // Remembered, so recomposition does not restart the animations while this composable stays in
    // the tree.
    val transition = rememberInfiniteTransition(label = "theme_bg")
    // Reverse mode runs 0 to 1 over 16 s, then back to 0, so a full cycle is 32 s and the motion
    // never jumps.
    val bgPhase by transition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(16000, easing = LinearEasing), RepeatMode.Reverse),
        label = "bg_phase"
    )
    // A 22 s period, unlike the 16 s one, keeps the two orbs from moving in sync.
    val orbPhase by transition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(22000, easing = LinearEasing), RepeatMode.Reverse),
        label = "orb_phase"
    )

    // endY is in pixels, so on screens taller than 1600 px the lower part keeps the last gradient
    // colour, the theme background.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        theme.background,
                        theme.surface.copy(alpha = 0.85f),
                        theme.background
                    ),
                    startY = 0f,
                    endY = 1600f
                )
            )
            .drawWithCache {
                // For a 1080 x 2400 area, the base is 648; orb 1 then ranges from 583.2 to 680.4
                // and orb 2 from 712.8 to 842.4.
                val baseRadius = size.minDimension * 0.6f
                val orb1Radius = baseRadius * (0.9f + bgPhase * 0.15f)
                val orb2Radius = baseRadius * (1.1f + orbPhase * 0.2f)

                // Colours are captured once per cache build and reused by every draw pass until
                // the cache is rebuilt.
                val primary = theme.primary
                val accent = theme.accent

                onDrawWithContent {
                    // Orbs are drawn behind the content. Each fills the whole area, and its gradient
                    // fades out at its own centre and radius, so the orb glows from its corner.
                    drawRect(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                primary.copy(alpha = 0.12f),
                                Color.Transparent
                            ),
                            center = Offset(
                                size.width * 0.15f,
                                size.height * (0.10f + bgPhase * 0.05f)
                            ),
                            radius = orb1Radius
                        )
                    )
                    // The second glow sits near the bottom-right, and its centre drifts left from
                    // 85% to 80% of the width.
                    drawRect(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                accent.copy(alpha = 0.10f),
                                Color.Transparent
                            ),
                            center = Offset(
                                size.width * (0.85f - orbPhase * 0.05f),
                                size.height * 0.9f
                            ),
                            radius = orb2Radius
                        )
                    )
                    // Called last, so children paint over both glows.
                    drawContent()
                }
            }
    )
}
