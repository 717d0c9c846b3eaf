package com.welrario.gangugu.core.design

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

// ---------------------------------------------------------------------------
// Motion Tokens
// ---------------------------------------------------------------------------

/**
 * Central animation spec registry.
 *
 * The default motion uses a heavy ease-out curve (0.1, 0.9, 0.2, 1.0).
 */
object GanguAnimations {

    /** (0.1, 0.9, 0.2, 1.0) cubic-bezier — fast start, long settle */
    val HeavyEaseOut = CubicBezierEasing(0.1f, 0.9f, 0.2f, 1.0f)

    /** 300 ms Float tween using the heavy ease-out curve */
    val DefaultMotion: TweenSpec<Float> = tween(durationMillis = 300, easing = HeavyEaseOut)

    /** A bouncy, soft spring */
    val BouncySpring: SpringSpec<Float> = spring(
        dampingRatio = Spring.DampingRatioMediumBouncy,
        stiffness = Spring.StiffnessLow
    )

    /** A snappy spring without bounce */
    val SnappySpring: SpringSpec<Float> = spring(
        dampingRatio = Spring.DampingRatioNoBouncy,
        stiffness = Spring.StiffnessMedium
    )
}
