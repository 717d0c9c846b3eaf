/*
 * Shows a two-stage splash: first a full-screen logo image, then a title screen with a pulsing
 * small logo, a background glow and a spinner, and finally calls onSplashFinished. Four remembered
 * state values drive this, and LaunchedEffect blocks keyed on them advance it step by step. Each
 * step waits for both a minimum time and a caller flag, whichever comes later. The two
 * AnimatedVisibility blocks then pick the content from the current phase.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrario.gangugu.R
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlinx.coroutines.delay

/**
 * Default minimum times for the two stages. With both defaults, onSplashFinished comes no sooner
 * than about 1500 ms after first composition: 700 ms for the image, then 800 ms for the title
 * screen.
 */
private const val MIN_PHASE1_MILLIS = 700L
private const val MIN_PHASE2_MILLIS = 800L

/**
 * phase1Ready and readyToFinish are only gates. They may turn true before or after their timers,
 * and each step waits for the later of the flag and the timer.
 */
@Composable
fun SplashScreen(
    phase1Ready: Boolean,
    readyToFinish: Boolean,
    minPhase1Ms: Long = MIN_PHASE1_MILLIS,
    minPhase2Ms: Long = MIN_PHASE2_MILLIS,
    onSplashFinished: () -> Unit
) {
    // 0 while the full-screen image shows and 1 once the title screen shows. No code here sets it
    // back to 0 or beyond 1.
    var phase by remember { mutableStateOf(0) }
    var phase1MinElapsed by remember { mutableStateOf(false) }
    var phase2MinElapsed by remember { mutableStateOf(false) }
    // Blocks a second onSplashFinished call when the finishing effect runs again after its
    // condition has already been met.
    var finished by remember { mutableStateOf(false) }

    // Keyed on Unit, so the sound plays and the timer starts once when the screen enters
    // composition. If the screen leaves composition first, the delay is cancelled and
    // phase1MinElapsed stays false.
    LaunchedEffect(Unit) {
        SoundManager.play(SoundEffect.SPLASH_LOAD)
        delay(minPhase1Ms)
        phase1MinElapsed = true
    }

    // Runs again whenever either input changes, so the switch happens on the later one. If
    // phase1Ready turns true at 200 ms, phase changes at 700 ms. If it turns true at 1000 ms,
    // phase changes then.
    LaunchedEffect(phase1MinElapsed, phase1Ready) {
        if (phase == 0 && phase1MinElapsed && phase1Ready) {
            phase = 1
        }
    }

    // The second timer starts only when phase becomes 1, so minPhase2Ms is counted from the
    // switch, not from launch.
    LaunchedEffect(phase) {
        if (phase == 1) {
            delay(minPhase2Ms)
            phase2MinElapsed = true
        }
    }

    // Keyed on all three inputs, so the check runs again when the last of them changes.
    LaunchedEffect(phase, phase2MinElapsed, readyToFinish) {
        if (!finished && phase == 1 && phase2MinElapsed && readyToFinish) {
            finished = true
            onSplashFinished()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        // The image fades out over 300 ms while the title screen fades in over 300 ms, so the two
        // cross-fade when phase changes.
        AnimatedVisibility(
            visible = phase == 0,
            enter = fadeIn(tween(0)),
            exit = fadeOut(tween(300))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.splash_screen_logo),
                    contentDescription = "Gangu Gu Logo",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
        AnimatedVisibility(
            visible = phase == 1,
            enter = fadeIn(tween(300)),
            exit = fadeOut(tween(0))
        ) {
            SplashAnimationContent()
        }
    }
}

@Composable
private fun SplashAnimationContent() {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    // The scale goes from 1 to 1.08 over 1200 ms and back again, so one full pulse takes 2400 ms.
    val infiniteTransition = rememberInfiniteTransition(label = "logo_pulse")
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background),
        contentAlignment = Alignment.Center
    ) {
        val density = LocalDensity.current
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawRect(Color(0xFF0B0B1A))

            // The glow sits horizontally centred and 40% of the way down. On a 1000 px tall canvas
            // its centre is at y = 400.
            val center = Offset(size.width * 0.5f, size.height * 0.4f)
            // Glow radius is resolved with the composition's density
            val primaryGlowRadius = with(density) { 360.dp.toPx() }

            // The gradient and the circle share one radius, so the glow fades to fully transparent
            // exactly at the circle's edge.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0x1A6366F1),
                        Color.Transparent
                    ),
                    center = center,
                    radius = primaryGlowRadius
                ),
                radius = primaryGlowRadius,
                center = center
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .graphicsLayer {
                        // The animated scale is read inside the graphicsLayer block, so each pulse
                        // frame updates the layer's draw transform rather than recomposing the
                        // column.
                        scaleX = scale
                        scaleY = scale
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.splash_screen_logo_small),
                    contentDescription = "Gangu Gu Logo",
                    modifier = Modifier.size(80.dp)
                )
            }

            Spacer(Modifier.height(spacing.extraLarge))

            Text(
                text = "GANGU GU",
                style = MaterialTheme.typography.displayMedium.copy(
                    color = colors.onBackground,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 4.sp
                )
            )

            Text(
                text = "BINGO GAME!",
                style = MaterialTheme.typography.labelMedium.copy(
                    color = colors.secondary,
                    letterSpacing = 2.sp
                )
            )
        }

        // The spinner is aligned to the outer Box, not the column, so it stays 64 dp above the
        // bottom whatever the title's height.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 64.dp)
        ) {
            CircularProgressIndicator(color = colors.primary)
        }
    }
}
