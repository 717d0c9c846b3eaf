/*
 * Draws a countdown bar whose fill color turns more urgent as the remaining fraction falls, and
 * fades and scales it in or out when `visible` changes. Colors and sizes come from the chosen
 * board style's config.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.welrario.gangugu.core.design.BoardStyle
import com.welrario.gangugu.core.design.Motion

/**
 * Animated countdown bar. Track color, fill color, height, and corner radius
 * are all read from [BoardStyle]; the fill color shifts from
 * `timerFillNormal` → `timerFillWarning` → `timerFillUrgent` based on the
 * remaining-time fraction.
 */
@Composable
fun CountdownTimer(
    progress: Float,
    // Some callers name the board style style.
    style: BoardStyle = BoardStyle.DEFAULT,
    boardStyle: BoardStyle = style,
    modifier: Modifier = Modifier,
    visible: Boolean = true
) {
    // `boardStyle` defaults to `style`, so passing either one works, and an explicit `boardStyle`
    // wins when both are passed.
    val cfg = boardStyle.config

    // The checks run in order on the raw value: 0.1 gives urgent, 0.3 gives warning, and exactly
    // 0.4 gives normal.
    val fillColor = when {
        progress < 0.2f -> cfg.timerFillUrgent
        progress < 0.4f -> cfg.timerFillWarning
        else -> cfg.timerFillNormal
    }

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(animationSpec = Motion.quickTween()) +
            scaleIn(animationSpec = Motion.quickTween()),
        exit = fadeOut(animationSpec = Motion.quickTween()) +
            scaleOut(animationSpec = Motion.quickTween())
    ) {
        // The bar clamps progress to 0..1, so 1.5 draws full, while the color above still uses the
        // unclamped value.
        LinearProgressIndicator(
            progress = { progress.coerceIn(0f, 1f) },
            modifier = modifier
                .fillMaxWidth()
                .height(cfg.timerHeight)
                .clip(RoundedCornerShape(cfg.timerCornerRadius)),
            color = fillColor,
            trackColor = cfg.timerTrackColor
        )
    }
}
