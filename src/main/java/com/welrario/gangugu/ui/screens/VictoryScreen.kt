/*
 * Renders the post-win screen and fires its one-time side effects. On first composition two
 * LaunchedEffect blocks run: one records the win with the rate-app prompt manager and, after two
 * seconds, may launch the review flow; the other flips animateIn, which drives three animated
 * floats that scale and fade the trophy and headline, and also plays the victory sound and
 * haptics. A KonfettiView is drawn beneath a Column that holds the stat card and the action
 * buttons. The 2x button goes through MonetizationViewModel.showRewarded, whose callback calls
 * TopUpViewModel.watchPostWin2xAd with potSize, and the button's enabled state follows that view
 * model's remaining-count flow.
 */
package com.welrario.gangugu.ui.screens

import android.app.Activity
import android.content.Intent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.draw.alpha
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.R
import com.welrario.gangugu.core.design.Motion
import com.welrario.gangugu.core.haptics.LocalHapticsEnabled
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.BabiAmount
import com.welrario.gangugu.ui.components.BabiAmountStyle
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.delay
import nl.dionsegijn.konfetti.compose.KonfettiView
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size
import java.text.NumberFormat
import java.util.concurrent.TimeUnit

/**
 * Full-screen victory celebration — shown on a win.
 *
 * **Animations:**
 * - Giant trophy emoji scales up with `Motion.emphasizedTween`
 * - "VICTORY!" text animates in with scale + fade
 * - Konfetti particle rain bursts from top (3s duration)
 * - Victory SoundEffect + LongPress haptic
 * - Stat card shows rank delta and coins awarded
 */
@Composable
fun VictoryScreen(
    result: Any? = null,
    potSize: Long = 0,
    rankDelta: Int = 0,
    bonusCoins: Long = 0,
    opponentName: String = "GanguBot",
    onPlayAgain: () -> Unit,
    onHome: () -> Unit,
) {
    // Theme spacing tokens set every gap between the sections below, so changing the theme changes
    // this screen's rhythm.
    val spacing = GanguTheme.spacing
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val hapticsEnabled = LocalHapticsEnabled.current
    // Remembered so one formatter is built per screen entry instead of per recomposition; it
    // groups digits for the default locale, e.g. 12500 becomes "12,500" in an English locale.
    val numberFormat = remember { NumberFormat.getNumberInstance() }

    // View models for the 2x ad
    val topUpVm: TopUpViewModel = hiltViewModel()
    // hiltViewModel returns instances held by the current ViewModelStoreOwner, so recompositions
    // reuse the same two view models.
    val monetizationVm: MonetizationViewModel = hiltViewModel()
    // Collected as Compose state, so each change to the remaining count recomposes the 2x button's
    // enabled flag and the counter text.
    val quickWinRemaining by topUpVm.postWin2xRemaining.collectAsState()
    val scope = rememberCoroutineScope()

    // Private helper for ad watching
    fun watchRewardedAd() {
        // The 2x request sits inside the lambda handed to showRewarded, so it is made only when
        // showRewarded invokes that callback, not at the moment of the tap.
        monetizationVm.showRewarded {
            topUpVm.watchPostWin2xAd(potSize)
        }
    }

    // Rate app prompt — trigger after brief delay on victory
    val rateActivity = context as? Activity
    // Remembered so the Hilt entry point is resolved once; fromApplication is given the
    // application context rather than the composable's local context.
    val rateAppPromptManager = remember {
        EntryPointAccessors.fromApplication(
            context.applicationContext,
            RateAppEntryPoint::class.java,
        ).rateAppPromptManager()
    }
    // Keyed on Unit, this runs once when the screen enters composition and is cancelled if it
    // leaves, so leaving within the two-second wait skips the prompt check.
    LaunchedEffect(Unit) {
        // Install time and the win are stored before the delay, so both are recorded even when the
        // wait is cancelled.
        rateAppPromptManager.ensureInstallTimeRecorded()
        rateAppPromptManager.recordWin()
        kotlinx.coroutines.delay(2000)
        // rateActivity is null when LocalContext is not an Activity; the review flow is then
        // skipped even if the manager allows a prompt.
        if (rateAppPromptManager.shouldShowPrompt() && rateActivity != null) {
            rateAppPromptManager.launchReviewFlow(rateActivity)
        }
    }

    // ── Animations ────────────────────────────────────────────────────────
    var animateIn by remember { mutableStateOf(false) }

    // animateIn is set before anything else so the three animations start together with the sound.
    LaunchedEffect(Unit) {
        animateIn = true
        SoundManager.play(SoundEffect.VICTORY)
        // Burst of haptic feedback
        delay(100)
        if (hapticsEnabled) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            delay(150)
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // Goes from 0 to 1 and is applied as the trophy's scale, so the trophy grows from nothing to
    // full size.
    val trophyAlpha by animateFloatAsState(
        targetValue = if (animateIn) 1f else 0f,
        animationSpec = Motion.emphasizedTween(),
        label = "trophy_bounce",
    )
    // tween(300, 200) waits 200 ms and then animates for 300 ms, so the headline starts after the
    // trophy and finishes at 500 ms.
    val textAlpha by animateFloatAsState(
        targetValue = if (animateIn) 1f else 0f,
        animationSpec = tween(300, 200),
        label = "text_fade",
    )
    // Shares the fade's timing, so the headline grows from half size to full size while it fades
    // in.
    val textScale by animateFloatAsState(
        targetValue = if (animateIn) 1f else 0.5f,
        animationSpec = tween(300, 200),
        label = "text_scale",
    )

    // ── Konfetti: rain from top ───────────────────────────────────────────
    val confettiParties = remember {
        // Emits for 3 seconds at 40 per second, about 120 particles in total, after which the rain
        // stops.
        val rainEmitter = Emitter(duration = 3, TimeUnit.SECONDS).perSecond(40)
        // A single party is emitted from a relative position, given as fractions of the view's
        // width and height: half the width, at the top edge.
        listOf(
            Party(
                position = Position.Relative(0.5, 0.0),  // top center
                emitter = rainEmitter,
                size = listOf(Size(8), Size(12), Size(16)),
                colors = listOf(
                    0xFFD4AF37.toInt(), // gold
                    0xFFFFC107.toInt(), // amber
                    0xFF4CAF50.toInt(), // green
                    0xFF2196F3.toInt(), // blue
                ),
                shapes = listOf(Shape.Circle, Shape.Square),
            ),
        )
    }

    // Box draws its children in order, so the confetti layer is drawn first and the content column
    // sits on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background),
        contentAlignment = Alignment.Center,
    ) {
        // Confetti rain layer
        KonfettiView(
            modifier = Modifier.fillMaxSize(),
            parties = confettiParties,
        )

        // Main content
        Column(
            modifier = Modifier.padding(spacing.large),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Trophy emoji with bounce animation
            Text(
                text = "\uD83C\uDFC6",
                fontSize = 72.sp,
                modifier = Modifier.graphicsLayer {
                    // graphicsLayer scales only the drawing, not the layout, so the trophy's 72sp
                    // slot is reserved from the start and nothing below it moves while it grows.
                    scaleX = trophyAlpha
                    scaleY = trophyAlpha
                },
            )

            Spacer(Modifier.height(spacing.medium))

            // "VICTORY!" with scale + fade animation
            Text(
                text = "VICTORY!",
                style = MaterialTheme.typography.displayLarge.copy(
                    fontWeight = FontWeight.Bold,
                ),
                color = colors.primary,
                modifier = Modifier
                    .alpha(textAlpha)
                    .graphicsLayer {
                        // The alpha modifier and this scale layer both run from the same 200 ms
                        // delayed start, giving the combined fade and grow.
                        scaleX = textScale
                        scaleY = textScale
                    },
            )

            // "You defeated [opponent]!" fade in
            Text(
                text = "You defeated $opponentName!",
                style = MaterialTheme.typography.headlineSmall,
                color = colors.onSurface.copy(alpha = 0.8f),
                modifier = Modifier.alpha(textAlpha),
            )

            Spacer(Modifier.height(spacing.extraLarge))

            // ── Stat card ─────────────────────────────────────────────────
            GanguCard(
                modifier = Modifier.fillMaxWidth(),
                containerColor = colors.surface,
            ) {
                // SpaceAround spreads whichever one to three stat columns are shown evenly across
                // the card.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(spacing.medium),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Rank delta
                    if (rankDelta != 0) {
                        // Shown only for a nonzero rankDelta; for example, 1500 reads "+1,500 PTS"
                        // in an English locale.
                        VictoryStat(
                            label = "Rank",
                            value = "+${numberFormat.format(rankDelta)} PTS",
                        )
                    }

                    // Coins awarded
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = "Coins",
                            style = MaterialTheme.typography.labelMedium,
                            color = colors.onSurface.copy(alpha = 0.8f),
                        )
                        Spacer(Modifier.height(spacing.extraSmall))
                        // The pot is always shown, including when potSize is 0.
                        BabiAmount(
                            amount = potSize,
                            style = BabiAmountStyle.Reward,
                        )
                    }

                    // The Bonus column appears only for a positive bonusCoins, so zero hides it
                    // and the row rebalances.
                    if (bonusCoins > 0) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = "Bonus",
                                style = MaterialTheme.typography.labelMedium,
                                color = colors.onSurface.copy(alpha = 0.8f),
                            )
                            Spacer(Modifier.height(spacing.extraSmall))
                            BabiAmount(
                                amount = bonusCoins,
                                style = BabiAmountStyle.Reward,
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(spacing.extraLarge))

            // ── Action buttons ────────────────────────────────────────────
            GanguButton(
                text = "Play Again",
                onClick = onPlayAgain,
                fullWidth = true,
            )

            Spacer(Modifier.height(spacing.small))

            // Share button
            GanguButton(
                text = "Share Result",
                onClick = {
                    val shareText = buildString {
                        append("I won in Gangu Gu! ")
                        append("+${numberFormat.format(potSize)} coins")
                        if (bonusCoins > 0) append(" (+${numberFormat.format(bonusCoins)} bonus)")
                        append(" \uD83C\uDFC6")
                    }
                    val sendIntent = Intent().apply {
                        // ACTION_SEND with a text/plain type lists apps that accept plain text,
                        // and wrapping it in createChooser shows the picker on every tap.
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, shareText)
                        type = "text/plain"
                    }
                    context.startActivity(Intent.createChooser(sendIntent, "Share your victory"))
                },
                variant = ButtonVariant.SECONDARY,
                icon = Icons.Default.Share,
                fullWidth = true,
            )

            // The 2x button below is enabled only while quickWinRemaining is above zero; the
            // counter text under it formats quickWinRemaining with 3 as its second argument.
            Spacer(Modifier.height(spacing.small))

            // Double winnings via rewarded ad
            GanguButton(
                text = stringResource(R.string.post_win_2x_button),
                onClick = {
                    watchRewardedAd()
                },
                variant = ButtonVariant.SECONDARY,
                fullWidth = true,
                enabled = quickWinRemaining > 0,
            )
            // Attempts counter
            Text(
                text = stringResource(R.string.post_win_2x_remaining, quickWinRemaining, 3),
                style = MaterialTheme.typography.labelSmall,
                color = colors.onSurface.copy(alpha = 0.7f),
            )

            Spacer(Modifier.height(spacing.small))

            // onHome is handed to the ghost button directly, so leaving is up to the caller.
            GanguButton(
                text = "Back to Home",
                onClick = onHome,
                variant = ButtonVariant.GHOST,
                fullWidth = true,
            )
        }
    }
}

// ── Stat column ──────────────────────────────────────────────────────────────

@Composable
fun VictoryStat(label: String, value: String) {
    // Reads theme colors and spacing so a stat matches the card layout of the Coins and Bonus
    // columns in VictoryScreen.
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    // Stacks the label over a bold titleLarge value, with an extraSmall gap between them.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = colors.onSurface.copy(alpha = 0.8f),
        )
        Spacer(Modifier.height(spacing.extraSmall))
        Text(
            text = value,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            color = colors.onBackground,
        )
    }
}
