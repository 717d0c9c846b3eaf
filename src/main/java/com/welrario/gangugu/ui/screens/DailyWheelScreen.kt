/*
 * Shows a daily reward wheel: the spin button first asks the top-up view model to claim the
 * reward, and only after that succeeds does it animate the Canvas wheel so that the segment
 * matching the returned amount stops under a fixed top arrow. buildSegments spreads eight rewards
 * evenly between the view model's minimum and maximum and gives each one a color and a weight. The
 * drawing code and the landing math use the same segment angle, which keeps the two aligned.
 * Compose state flags control the button, result card, error text and confetti, and a rewarded ad
 * is preloaded on entry and shown after each successful spin.
 */
package com.welrario.gangugu.ui.screens

import android.graphics.Paint
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.R
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import nl.dionsegijn.konfetti.compose.KonfettiView
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Daily Wheel Screen with Canvas-based spinning wheel.
 * Spins a real reward that immediately updates the user's balance.
 * Uses Konfetti for celebration effects on large wins.
 */
@Composable
fun DailyWheelScreen(
    onBack: () -> Unit
) {
    val topUpViewModel = hiltViewModel<TopUpViewModel>()
    val monetizationViewModel = hiltViewModel<MonetizationViewModel>()
    // Collected as Compose state, so the button and the hint recompose whenever the view model
    // changes availability.
    val dailyWheelAvailable by topUpViewModel.dailyWheelAvailable.collectAsState()

    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    val coroutineScope = rememberCoroutineScope()

    val wheelMinReward = topUpViewModel.wheelMinReward
    val wheelMaxReward = topUpViewModel.wheelMaxReward

    // Keyed on the min and max values, so the segment list is rebuilt only when the reward range
    // changes.
    val segments = remember(wheelMinReward, wheelMaxReward) {
        buildSegments(topUpViewModel.wheelMinReward, topUpViewModel.wheelMaxReward)
    }

    var isSpinning by remember { mutableStateOf(false) }
    var showResult by remember { mutableStateOf(false) }
    var rewardAmount by remember { mutableLongStateOf(0L) }
    var showConfetti by remember { mutableStateOf(false) }
    var wheelError by remember { mutableStateOf<String?>(null) }

    // Holds the wheel rotation in degrees. It is read at composition time further down, so each
    // animation frame recomposes the Canvas.
    val rotationAnimatable = remember { Animatable(0f) }

    // Remembered so the confetti setup survives recomposition. It is one party that emits 50
    // particles per second for 3 seconds from half the width and 30% of the height.
    val parties = remember {
        val party = Party(
            colors = listOf(0xFFFFD700.toInt(), 0xFFFFC107.toInt(), 0xFFFF6F00.toInt(), 0xFF4CAF50.toInt()),
            shapes = listOf(Shape.Circle, Shape.Square),
            size = listOf(Size(8), Size(12), Size(16)),
            position = Position.Relative(0.5, 0.3),
            emitter = Emitter(duration = 3, TimeUnit.SECONDS).perSecond(50)
        )
        listOf(party)
    }

    // Keyed on Unit, so the rewarded ad starts loading once when the screen enters composition and
    // is ready to show after a spin.
    LaunchedEffect(Unit) {
        monetizationViewModel.loadRewarded()
    }

    fun startSpin() {
        // Blocks double taps during a spin and any spin while the server side reports the wheel as
        // unavailable.
        if (isSpinning || !dailyWheelAvailable) return
        isSpinning = true
        showResult = false
        showConfetti = false
        wheelError = null

        coroutineScope.launch {
            // withTimeoutOrNull returns null after 20 seconds. Turning that null into a failure
            // sends a timeout down the same error branch as a failed claim.
            val rewardResult: Result<Long> = withTimeoutOrNull(20_000) {
                topUpViewModel.claimDailyWheelReward()
            } ?: Result.failure(IllegalStateException("Daily wheel is taking too long. Please try again."))

            // On failure the wheel never moves. Resetting isSpinning re-enables the button as long
            // as the wheel is still available.
            if (rewardResult.isFailure) {
                wheelError = rewardResult.exceptionOrNull()?.localizedMessage
                    ?: "Daily wheel reward could not update your balance. Please try again."
                isSpinning = false
                return@launch
            }

            rewardAmount = rewardResult.getOrThrow()
            // The wheel animates only after the reward amount is known. An exact match is
            // preferred; otherwise the nearest reward wins, and ties go to the first one. For
            // example, with rewards 50..400 in steps of 50, a reward of 375 is 25 from both 350
            // and 400, so index 6 (350) is chosen. The weighted pick is used only if no nearest
            // segment is found.
            val resultIndex = segments.indexOfFirst { it.reward == rewardAmount }.let { index ->
                if (index >= 0) index else {
                    segments.minByOrNull { abs(it.reward - rewardAmount) }
                        ?.let { nearest -> segments.indexOf(nearest) }
                        ?: pickWeightedSegment(segments)
                }
            }
            // With eight segments this gives 45 degrees each.
            val segmentAngle = 360f / segments.size
            // Target lands the won segment under the fixed top arrow.
            var finalRotation = 360f - (resultIndex * segmentAngle + segmentAngle / 2f)
            // Eight extra full turns (2880 degrees) make the spin visible without changing where
            // it stops. Index 2 ends at 3127.5.
            finalRotation += 360f * 8

            // Starting from zero keeps the target math relative to the unrotated wheel and gives
            // every spin the same number of turns.
            rotationAnimatable.snapTo(0f)
            // animateTo suspends for the whole 3-second tween, so the sound, result card and
            // confetti below wait until the wheel has stopped.
            rotationAnimatable.animateTo(
                targetValue = finalRotation,
                animationSpec = tween(
                    durationMillis = 3000,
                    easing = FastOutSlowInEasing
                )
            )

            SoundManager.play(SoundEffect.STREAK)
            showResult = true

            // The confetti threshold is a fixed amount, not derived from the min and max range, so
            // whether it can trigger depends on the configured rewards.
            if (rewardAmount >= 350L) {
                showConfetti = true
            }

            isSpinning = false

            // Runs after isSpinning is cleared. The empty callback means the ad outcome does not
            // affect the reward, which has already been credited.
            monetizationViewModel.showRewarded { }
        }
    }

    // The outer Box stacks the confetti overlay above the whole column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(spacing.large),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top bar
            Box(modifier = Modifier.fillMaxWidth()) {
                IconButton(
                    onClick = { SoundManager.play(SoundEffect.CLICK); onBack() },
                    modifier = Modifier.align(Alignment.CenterStart)
                ) {
                    BackIconContent(colorScheme = colorScheme)
                }
                Text(
                    text = stringResource(R.string.daily_wheel_title),
                    style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                    color = colorScheme.onBackground,
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            Spacer(modifier = Modifier.height(spacing.large))

            // Wheel
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.85f)
                    .aspectRatio(1f),
                contentAlignment = Alignment.Center
            ) {
                // Read outside the Canvas lambda, so the animation drives recomposition of this
                // Box.
                val currentRotation = rotationAnimatable.value
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // The parent is forced square by aspectRatio, so minDimension is the wheel
                    // diameter.
                    val canvasSize = size.minDimension
                    val center = Offset(size.width / 2f, size.height / 2f)
                    val wheelRadius = canvasSize / 2f
                    val segmentAngle = 360f / segments.size

                    // Only the segments and labels rotate. The arrow is drawn after this block, so
                    // it stays fixed.
                    withTransform({
                        rotate(currentRotation, center)
                    }) {
                        // drawArc measures 0 degrees at three o'clock and sweeps clockwise. The
                        // -90 offset starts segment 0 at twelve o'clock, which the landing math
                        // relies on.
                        segments.forEachIndexed { index, segment ->
                            drawArc(
                                color = segment.color,
                                startAngle = index * segmentAngle - 90f,
                                sweepAngle = segmentAngle,
                                useCenter = true,
                                topLeft = Offset(center.x - wheelRadius, center.y - wheelRadius),
                                size = androidx.compose.ui.geometry.Size(canvasSize, canvasSize)
                            )
                        }

                        // Each label sits at 65% of the radius along its segment's center angle.
                        // It uses the same -90 offset as the arcs, so it rotates with its segment.
                        segments.forEachIndexed { index, segment ->
                            val angle = Math.toRadians((index * segmentAngle + segmentAngle / 2f - 90f).toDouble())
                            val textRadius = wheelRadius * 0.65f
                            val textX = center.x + (textRadius * cos(angle)).toFloat()
                            val textY = center.y + (textRadius * sin(angle)).toFloat()

                            // A platform Paint is needed because the labels are drawn on the
                            // native canvas. textSize is in raw pixels, not scaled by density.
                            val paint = Paint().apply {
                                color = android.graphics.Color.WHITE
                                textSize = 36f
                                textAlign = Paint.Align.CENTER
                                isFakeBoldText = true
                                isAntiAlias = true
                            }

                            // The native drawText y is the text baseline, so adding 8 pixels
                            // lowers the digits to sit roughly centered on the computed point.
                            drawContext.canvas.nativeCanvas.drawText(
                                "${segment.reward}",
                                textX,
                                textY + 8f,
                                paint
                            )
                        }
                    }

                    // Fixed arrow matches the segment math above.
                    val arrowPath = Path().apply {
                        // The triangle's apex is 10 pixels outside the rim at twelve o'clock, and
                        // its 30-pixel-wide base lies 20 pixels inside the rim.
                        moveTo(center.x, center.y - wheelRadius - 10f)
                        lineTo(center.x - 15f, center.y - wheelRadius + 20f)
                        lineTo(center.x + 15f, center.y - wheelRadius + 20f)
                        close()
                    }
                    drawPath(arrowPath, Color(0xFFFFD700))
                }
            }

            Spacer(modifier = Modifier.height(spacing.large))

            // Result
            if (showResult) {
                // Shown only after the animation finishes. showResult is never cleared here except
                // when a new spin starts, and the button stays disabled while it is true.
                GanguCard(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(spacing.large),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(R.string.daily_wheel_spinning),
                            style = MaterialTheme.typography.bodyLarge,
                            color = colorScheme.onSurface
                        )
                        Spacer(modifier = Modifier.height(spacing.small))
                        Text(
                            text = "+$rewardAmount",
                            style = MaterialTheme.typography.headlineMedium.copy(
                                fontWeight = FontWeight.Bold
                            ),
                            color = colorScheme.primary
                        )
                        Spacer(modifier = Modifier.height(spacing.small))
                        Text(
                            text = stringResource(R.string.daily_wheel_claim_success),
                            style = MaterialTheme.typography.bodyMedium,
                            color = colorScheme.onSurface.copy(alpha = 0.8f),
                            textAlign = TextAlign.Center
                        )
                    }
                }
                Spacer(modifier = Modifier.height(spacing.medium))
            }

            // The weighted spacer pushes the error, the hint and the button to the bottom of the
            // screen.
            Spacer(modifier = Modifier.weight(1f))

            // An error is hidden once a result is showing, so a stale message cannot appear beside
            // a successful reward.
            wheelError?.takeIf { !showResult }?.let { error ->
                Text(
                    text = error,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colorScheme.error,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(spacing.medium))
            }

            // Unavailability hint
            if (!dailyWheelAvailable && !isSpinning && !showResult) {
                // Appears only when the wheel is idle and showing no result. After a successful
                // claim flips availability off, the result card shows instead of this hint.
                Text(
                    text = stringResource(R.string.daily_wheel_unavailable),
                    style = MaterialTheme.typography.bodyMedium,
                    color = colorScheme.onSurface.copy(alpha = 0.7f),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(spacing.medium))
            }

            // Spin button
            GanguButton(
                text = stringResource(R.string.daily_wheel_spin_button),
                onClick = { startSpin() },
                enabled = dailyWheelAvailable && !isSpinning && !showResult,
                isLoading = isSpinning,
                fullWidth = true
            )
        }

        // Confetti overlay
        if (showConfetti) {
            // This overlay stays composed, and so keeps emitting, while showConfetti is true. It
            // is reset only when the next spin starts.
            KonfettiView(
                modifier = Modifier.fillMaxSize(),
                parties = parties
            )
        }
    }
}

// Canvas segment colors
private val segmentColors = listOf(
    Color(0xFF4338CA),
    Color(0xFF6366F1),
    Color(0xFF7C3AED),
    Color(0xFFA855F7),
    Color(0xFFD946EF),
    Color(0xFFEC4899),
    Color(0xFFF59E0B),
    Color(0xFFFFD700)
)

// Probability weights (first segment = highest chance)
private val segmentWeights = listOf(25, 20, 18, 14, 10, 7, 4, 2) // total = 100

/**
 * Build segments with dynamic rewards between min and max.
 * Segments are evenly spaced between min and max, with weights
 * hardcoded for probability (lowest reward = highest chance).
 */
private fun buildSegments(minReward: Long, maxReward: Long): List<WheelSegment> {
    // The number of segments comes from the weight list, which must have the same length as
    // segmentColors.
    val count = segmentWeights.size
    // Integer division truncates the step. For 50..400 it is 350/7 = 50, so the rewards are 50,
    // 100, ..., 400. For 10..100 it is 90/7 = 12, so the top segment is 94, below the maximum.
    val step = if (count > 1) (maxReward - minReward) / (count - 1) else 0L
    return List(count) { i ->
        WheelSegment(
            reward = minReward + step * i,
            weight = segmentWeights[i],
            color = segmentColors[i]
        )
    }
}

/**
 * Pick a segment index using the segments' probability weights.
 */
private fun pickWeightedSegment(segments: List<WheelSegment>): Int {
    // With the listed weights the total is 100, and nextInt picks a value from 0 to 99.
    // Subtracting each weight in turn finds the bucket. For example, 47 becomes 22, then 2, then
    // -16, which returns index 2.
    val totalWeight = segments.sumOf { it.weight }
    var random = Random.nextInt(totalWeight)
    for (i in segments.indices) {
        random -= segments[i].weight
        if (random < 0) return i
    }
    return 0
}

/**
 * The auto-mirrored arrow flips automatically in right-to-left layouts, and the tint matches the
 * title text color.
 */
@Composable
private fun BackIconContent(colorScheme: ColorScheme) {
    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back", tint = colorScheme.onBackground)
}
