package com.welrario.gangugu.core.design

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Adds a neon glow effect to the component using shadow.
 *
 * @param color The glow color (pass the color you want to glow).
 * @param radius The blur radius of the glow.
 * @param alpha The opacity of the glow.
 */
fun Modifier.glow(
    color: Color,
    radius: Dp = 10.dp,
    alpha: Float = 0.6f
): Modifier = this.drawBehind {
    drawIntoCanvas { canvas ->
        val paint = Paint()

        // Enhance native paint for glow using spread shadow (no specific x/y offset)
        paint.asFrameworkPaint().apply {
             // Transparent fill, so only the blurred shadow layer below is visible as the glow.
             this.color = color.copy(alpha = 0f).toArgb() // Keep the fill itself transparent
             // Zero x/y offsets spread the glow evenly on every side.
             setShadowLayer(
                 radius.toPx(),
                 0f,
                 0f,
                 color.copy(alpha = alpha).toArgb()
             )
        }

        canvas.drawRect(
            0f, 0f, size.width, size.height, paint
        )
    }
}

/**
 * Makes the component pulse slightly to grab attention.
 */
fun Modifier.pulseEffect(
    maxScale: Float = 1.05f,
    durationMillis: Int = 1000
): Modifier = composed {
    val infiniteTransition = rememberInfiniteTransition(label = "Pulse")
    // Reverse mode runs 1 to maxScale and back, so one full pulse takes twice durationMillis, 2000
    // ms with the defaults.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = maxScale,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "Scale"
    )

    // Scaling in the graphics layer leaves the measured layout size unchanged, so neighbours do
    // not move.
    this.graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

/**
 * adds a shimmering gradient effect.
 */
fun Modifier.shimmerEffect(
    widthOfShimmerBurst: Float = 200f,
    durationMillis: Int = 1500
): Modifier = composed {
    val infiniteTransition = rememberInfiniteTransition(label = "Shimmer")
    // With defaults this runs 0 to 1200 px in 1500 ms, then jumps back to 0.
    val translateAnim by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = widthOfShimmerBurst + 1000f, // just an arbitrary large number
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "ShimmerTranslation"
    )

    // The bright band spans from translateAnim minus the burst width up to translateAnim; at the
    // start it lies at -200..0, left of the bounds.
    this.background(
        brush = Brush.linearGradient(
            colors = listOf(
                Color.White.copy(alpha = 0f),
                Color.White.copy(alpha = 0.3f),
                Color.White.copy(alpha = 0f)
            ),
            start = Offset(translateAnim - widthOfShimmerBurst, 0f),
            end = Offset(translateAnim, 100f)
        )
    )
}
