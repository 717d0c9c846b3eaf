/*
 * Shows the daily login reward dialog. It has a row of seven day cards, a streak message and a
 * claim button. Once the caller confirms a claim, it runs a timed celebration with sounds,
 * confetti and a button that opens the daily wheel. DailyLoginDialog works out each card's state
 * from claim and currentStreak and hands it to DayCard, which turns that state into colors, an
 * icon, scale and alpha. The claim itself is done by the caller through onClaim. The dialog only
 * reacts when claimConfirmed becomes true, driving its own three flags, which reset whenever the
 * claim's day changes.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welrario.gangugu.R
import com.welrario.gangugu.core.design.Motion
import com.welrario.gangugu.core.model.DailyLoginClaim
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.delay

import nl.dionsegijn.konfetti.compose.KonfettiView
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size

// 7-day reward schedule
private val rewardSchedule = longArrayOf(50, 75, 100, 150, 200, 300, 500)

/**
 * A null claim means there is nothing to claim. The grid then only shows streak progress, no card
 * is TODAY, and no claim button is shown. The caller owns the claim request and reports its
 * progress back through isClaiming, claimConfirmed and claimError.
 */
@Composable
fun DailyLoginDialog(
    claim: DailyLoginClaim?,
    currentStreak: Int,
    onClaim: () -> Unit,
    isClaiming: Boolean,
    claimConfirmed: Boolean,
    claimError: String?,
    onNavigateToDailyWheel: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    // Internal UI state for animation sequence
    var hasClaimed by remember { mutableStateOf(false) }
    // Set only by the celebration coroutine. It controls whether the confetti box is composed.
    var showConfetti by remember { mutableStateOf(false) }
    // Set last in the celebration, about two seconds after confirmation. The wheel button stays
    // hidden until then.
    var showWheelCta by remember { mutableStateOf(false) }

    // Which day is today's reward
    val todayDay = claim?.day ?: currentStreak

    // Reset internal state when the claimed day changes
    LaunchedEffect(claim?.day) {
        // The effect runs on first composition and again each time the claim's day changes.
        // Clearing all three flags stops a new day's claim from showing as already claimed or
        // keeping the previous confetti.
        hasClaimed = false
        showConfetti = false
        showWheelCta = false
    }

    // When the claim is confirmed, start the celebration sequence
    LaunchedEffect(claimConfirmed) {
        // The effect restarts whenever claimConfirmed changes. The hasClaimed guard keeps the
        // sequence from replaying if the flag goes false and then true again for the same day.
        if (!claimConfirmed || hasClaimed) return@LaunchedEffect
        // Set before any delay, so the claim button is replaced by the claimed text at once,
        // before the sounds and animations.
        hasClaimed = true

        // Sound for streak claim
        SoundManager.play(SoundEffect.STREAK)

        // Short delay, then confetti burst
        delay(300)
        // Confetti starts 300 ms after confirmation.
        showConfetti = true

        // Play a coin sound after a beat
        delay(400)
        // The coin sound plays 300 + 400 = 700 ms after confirmation.
        SoundManager.play(SoundEffect.COIN)

        // After confetti settles, show the wheel CTA
        delay(1300)
        // The wheel button appears 300 + 400 + 1300 = 2000 ms after confirmation, after the 800 ms
        // confetti emission has ended.
        showWheelCta = true
    }

    // The localized title gets a fire emoji appended. Dismissing is left entirely to onDismiss.
    GanguDialog(
        title = "${stringResource(R.string.daily_login_title)} 🔥",
        onDismiss = onDismiss,
        content = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Current day label
                Text(
                    text = stringResource(R.string.daily_login_day_format, todayDay),
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
                    color = colors.onSurface,
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(spacing.small))

                // 7-day grid
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (day in 1..7) {
                        // Example: with claim.day = 3, days 1–2 are CLAIMED, day 3 is TODAY and
                        // days 4–7 are FUTURE. With no claim and currentStreak = 4, days 1–4 are
                        // CLAIMED. A claim day above 7 marks all seven cards CLAIMED with none as
                        // TODAY. The range 1..7 keeps rewardSchedule[day - 1] within its seven
                        // entries.
                        val cardState = when {
                            claim != null && day < todayDay -> DayCardState.CLAIMED
                            claim != null && day == todayDay -> DayCardState.TODAY
                            claim == null && day <= currentStreak -> DayCardState.CLAIMED
                            else -> DayCardState.FUTURE
                        }
                        // justClaimed can be true only for the TODAY card. It switches that card
                        // from its pulse to the claim flash and shimmer.
                        DayCard(
                            day = day,
                            reward = rewardSchedule[day - 1],
                            state = cardState,
                            justClaimed = hasClaimed && cardState == DayCardState.TODAY,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }

                Spacer(modifier = Modifier.height(spacing.medium))

                // Streak info text
                val streakText = if (currentStreak <= 1 && claim != null && claim.day == 1) {
                    // The reset message is chosen only when the claim is for day 1 and the streak
                    // is at most 1. Example: claim.day = 1 and currentStreak = 0 gives the reset
                    // text. With no claim and currentStreak = 5, the streak text uses 5, because
                    // todayDay falls back to the streak.
                    stringResource(R.string.daily_login_streak_reset)
                } else {
                    stringResource(R.string.daily_login_streak, todayDay)
                }
                Text(
                    text = streakText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.onSurface.copy(alpha = 0.8f),
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(spacing.medium))

                // Claim button or confirmed state
                if (!hasClaimed && claim != null) {
                    // The error is shown only while the claim is still pending, directly above the
                    // button. The button is disabled and shows loading while isClaiming, which
                    // blocks a second request.
                    if (claimError != null) {
                        Text(
                            text = claimError,
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.error,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(modifier = Modifier.height(spacing.small))
                    }
                    GanguButton(
                        text = stringResource(R.string.daily_login_claim_button),
                        onClick = onClaim,
                        fullWidth = true,
                        enabled = !isClaiming,
                        isLoading = isClaiming,
                    )
                } else if (hasClaimed) {
                    // After the claim, the button and any error give way to this text. With no
                    // claim and nothing claimed, neither branch shows anything here.
                    Text(
                        text = stringResource(R.string.daily_login_claimed),
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                        color = colors.primary,
                        textAlign = TextAlign.Center,
                    )
                }

                // Confetti effect after claim
                if (showConfetti) {
                    // The fixed 120 dp box gives the particles room and pushes the wheel button
                    // down. The emitter runs for 800 ms at 40 per second, about 32 particles,
                    // spreading in all directions from the top center.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Celebration burst from the top center
                        KonfettiView(
                            modifier = Modifier.matchParentSize(),
                            parties = listOf(
                                Party(
                                    emitter = Emitter(duration = 800, TimeUnit.MILLISECONDS)
                                        .perSecond(40),
                                    position = Position.Relative(0.5, 0.0),
                                    shapes = listOf(Shape.Circle, Shape.Square),
                                    size = listOf(Size(8)),
                                    spread = 360,
                                ),
                            ),
                        )
                    }
                }

                // Daily Wheel CTA, shown at the end of the celebration sequence
                if (showWheelCta) {
                    Spacer(modifier = Modifier.height(spacing.small))

                    val wheelCtaText = stringResource(R.string.daily_login_wheel_cta)
                    // Remembering with both callbacks as keys keeps the same lambda across
                    // recompositions. The dialog is dismissed before navigating to the wheel.
                    val wheelCtaAction = remember(onDismiss, onNavigateToDailyWheel) {
                        {
                            onDismiss()
                            onNavigateToDailyWheel()
                        }
                    }
                    GanguButton(
                        text = wheelCtaText,
                        onClick = wheelCtaAction,
                        variant = ButtonVariant.SECONDARY,
                        fullWidth = true,
                    )
                }
            }
        },
    )
}

/**
 * Draws one square-ish day card. Its border, background, icon and alpha come from its state. Its
 * scale comes from the pulse, the claim flash or a fixed 1. Both infinite animations run for every
 * card, but only the TODAY card or the just-claimed card actually uses their values.
 */
@Composable
private fun DayCard(
    day: Int,
    reward: Long,
    state: DayCardState,
    justClaimed: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    // Pulsing glow for today's card
    val infiniteTransition = rememberInfiniteTransition(label = "day_card_pulse")
    // Pulse for today's card: 1 to 1.15 over 800 ms and back, a 1.6 s cycle.
    val glowScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "glow_scale",
    )

    // Claim flash animation
    val claimScale by animateFloatAsState(
        targetValue = if (justClaimed) 1.15f else 1f,
        animationSpec = tween(durationMillis = 500, easing = Motion.EmphasizedEasing),
        label = "claim_scale",
    )

    // Shimmer used only after the claim, swinging alpha between 0.7 and 1 every 600 ms.
    val shimmerAlpha by infiniteTransition.animateFloat(
        initialValue = 0.7f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 600, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "shimmer_alpha",
    )

    // This alpha also sets the day number's text color. On top of the layer alpha this dims the
    // number twice, for example 0.6 × 0.6 = 0.36 on a claimed card.
    val cardAlpha = when (state) {
        DayCardState.CLAIMED -> 0.6f
        DayCardState.TODAY -> 1f
        DayCardState.FUTURE -> 0.5f
    }

    val borderColor = when (state) {
        DayCardState.CLAIMED -> colors.primary.copy(alpha = 0.3f)
        DayCardState.TODAY -> colors.primary
        DayCardState.FUTURE -> colors.onSurface.copy(alpha = 0.1f)
    }

    val backgroundColor = when (state) {
        DayCardState.CLAIMED -> colors.surface.copy(alpha = 0.5f)
        DayCardState.TODAY -> colors.primary.copy(alpha = 0.12f)
        DayCardState.FUTURE -> colors.surface.copy(alpha = 0.3f)
    }

    // justClaimed is checked first. Once claimed, today's card stops pulsing and animates to a
    // steady 1.15 through claimScale.
    val scale = when {
        justClaimed -> claimScale
        state == DayCardState.TODAY -> glowScale
        else -> 1f
    }

    // After the claim, the whole card shimmers instead of keeping today's full opacity. The day
    // number keeps cardAlpha 1 inside that layer.
    val activeAlpha = if (justClaimed) shimmerAlpha else cardAlpha

    Box(
        modifier
            .graphicsLayer {
                // Scaling in the graphics layer changes only drawing, not the measured size. A
                // card at 1.15 can therefore overlap its neighbours across the 4 dp gap without
                // shifting the row.
                scaleX = scale
                scaleY = scale
            }
            .alpha(activeAlpha)
            .clip(RoundedCornerShape(8.dp))
            .border(
                width = if (state == DayCardState.TODAY) 2.dp else 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(8.dp),
            )
            .background(backgroundColor)
            .padding(horizontal = 2.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Stacks the day number, the state indicator and the reward, which is always shown.
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Day number
            Text(
                text = day.toString(),
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                ),
                color = colors.onSurface.copy(alpha = cardAlpha),
            )

            // State indicator
            when (state) {
                // The icon is decorative, with no content description. The day number and reward
                // text carry the information.
                DayCardState.CLAIMED -> {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = colors.primary,
                    )
                }
                // Only today's card repeats its reward as a highlighted "+amount" in the secondary
                // color.
                DayCardState.TODAY -> {
                    Text(
                        text = "+$reward",
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                        color = colors.secondary,
                    )
                }
                // The lock icon marks days not yet reached. It is decorative, like the check.
                DayCardState.FUTURE -> {
                    Icon(
                        imageVector = Icons.Rounded.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = colors.onSurface.copy(alpha = 0.4f),
                    )
                }
            }

            // Reward amount (all days)
            Text(
                text = reward.toString(),
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 8.sp,
                ),
                color = colors.onSurface.copy(alpha = 0.6f),
            )
        }
    }
}
