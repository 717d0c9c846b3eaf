/*
 * Shows the celebration screen for a hard-bot win streak and lets the player share it as an image.
 * The `tier` picks a fixed set of texts, colours and confetti colours. One mount effect flips
 * `animateIn`, which drives the trophy scale-in and text fade, then plays a sound and haptic
 * pulses. The whole content is drawn through a shared `GraphicsLayer`, so `shareScreenshot` can
 * later turn the last drawn frame into a PNG and open the system share chooser. A rewarded-ad
 * button passes the tier's bonus to `TopUpViewModel` and stays enabled while its remaining counter
 * is above zero.
 */
package com.welrario.gangugu.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.R
import com.welrario.gangugu.core.design.Motion
import com.welrario.gangugu.core.haptics.LocalHapticsEnabled
import com.welrario.gangugu.domain.streak.StreakTier
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.components.BabiAmount
import com.welrario.gangugu.ui.components.BabiAmountStyle
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.dionsegijn.konfetti.compose.KonfettiView
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size

/**
 * Victory screen for streak achievements.
 *
 * Features:
 * - Tier-specific visual effects (colors, particles, animations)
 * - Share functionality
 * - Bonus reward display
 * - Animations with particle effects
 *
 * @param tier The streak tier achieved
 * @param winStreak Current win streak count
 * @param onHome Navigate to home screen
 * @param onPlayAgain Start a new game
 */
@Composable
fun SpecialVictoryScreen(
    tier: StreakTier,
    winStreak: Int,
    onHome: () -> Unit,
    onPlayAgain: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val hapticsEnabled = LocalHapticsEnabled.current
    val scope = rememberCoroutineScope()
    val bonusCoinsFmt = remember { NumberFormat.getNumberInstance() }
    var shareError by remember { mutableStateOf(false) }
    // Written on every draw pass by the `drawWithContent` block below and read by
    // `shareScreenshot`, so a capture holds whatever frame was drawn last.
    val graphicsLayer = rememberGraphicsLayer()
    val topUpVm: TopUpViewModel = hiltViewModel()
    val monetizationVm: MonetizationViewModel = hiltViewModel()
    // Collected as state so the 2x button's `enabled` flag and the remaining-count label recompose
    // whenever the view model's count changes.
    val postWin2xRemaining by topUpVm.postWin2xRemaining.collectAsState()

    // Tier-specific visual configuration
    val tierConfig = remember(tier) {
        // Because this `when` is used as a value without an `else`, it compiles only while these
        // branches cover every `StreakTier`, so a new tier needs its own branch here.
        when (tier) {
            StreakTier.TRIPLE_THREAT -> TierVisualConfig(
                title = "TRIPLE THREAT!",
                subtitle = "3 Hard Bot Wins in a Row",
                icon = "⭐⭐⭐",
                primaryColor = Color(0xFFCD7F32), // Bronze
                secondaryColor = Color(0xFFB87333), // Copper
                confettiColors = listOf(0xFFCD7F32.toInt(), 0xFFB87333.toInt(), 0xFFFFD700.toInt())
            )
            StreakTier.PENTAKILL -> TierVisualConfig(
                title = "PENTAKILL!",
                subtitle = "5 Hard Bot Wins in a Row",
                icon = "⭐⭐⭐⭐⭐",
                primaryColor = Color(0xFFC0C0C0), // Silver
                secondaryColor = Color(0xFFA8A8A8), // Dark silver
                confettiColors = listOf(0xFFC0C0C0.toInt(), 0xFFA8A8A8.toInt(), 0xFF4169E1.toInt())
            )
            StreakTier.LEGENDARY -> TierVisualConfig(
                title = "LEGENDARY!",
                subtitle = "10 Hard Bot Wins in a Row",
                icon = "👑",
                primaryColor = Color(0xFFFFD700), // Gold
                secondaryColor = Color(0xFFFFC107), // Amber
                confettiColors = listOf(0xFFFFD700.toInt(), 0xFFFFC107.toInt(), 0xFFFF6F00.toInt())
            )
        }
    }

    // Animation state
    var animateIn by remember { mutableStateOf(false) }

    // Trophy scale-in animation
    val trophyScale by animateFloatAsState(
        targetValue = if (animateIn) 1f else 0f,
        animationSpec = Motion.emphasizedTween(),
        label = "trophy_bounce"
    )

    // Text fade-in animation
    val textAlpha by animateFloatAsState(
        targetValue = if (animateIn) 1f else 0f,
        animationSpec = tween(durationMillis = 300, delayMillis = 300),
        label = "text_fade"
    )

    // Pulsing glow behind the trophy
    val infiniteTransition = rememberInfiniteTransition(label = "glow")
    // Alpha swings from 0.3 to 0.8 over 1000 ms and back again, a 2000 ms full cycle, for as long
    // as the screen is shown.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow_pulse"
    )

    // Confetti burst, rebuilt when tierConfig changes
    val parties = remember(tierConfig) {
        // Emits 60 particles per second for 5 seconds, about 300 in all, from the horizontal
        // centre of the top edge (relative 0.5, 0.0). The list instance is kept across
        // recompositions until `tierConfig` changes.
        listOf(
            Party(
                colors = tierConfig.confettiColors,
                emitter = Emitter(duration = 5, TimeUnit.SECONDS).perSecond(60),
                position = Position.Relative(0.5, 0.0),
                size = listOf(Size(8), Size(12), Size(16), Size(20)),
                shapes = listOf(Shape.Circle, Shape.Square)
            )
        )
    }

    // Trigger animations and effects on mount
    LaunchedEffect(Unit) {
        // Set first so the scale and fade animations start before the sound and haptics. The text
        // fade begins 300 ms later and ends at about 600 ms.
        animateIn = true

        // Play victory sound
        SoundManager.play(SoundEffect.STREAK)

        // Triple haptic pulse for the streak achievement
        delay(100)
        // `hapticsEnabled` is the value captured when the effect first ran, since this effect is
        // keyed on `Unit` and never restarts. Pulses land at roughly 100, 200 and 300 ms after
        // mount.
        if (hapticsEnabled) {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                delay(100)
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                delay(100)
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // `drawWithContent` records this Box's children, the confetti and the column, into
    // `graphicsLayer`, which is what the share capture reads.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .drawWithContent {
                // Record the content into the layer so it can be captured for sharing
                graphicsLayer.record { this@drawWithContent.drawContent() }
                // The content is only recorded into the layer above, so without drawing the layer
                // here nothing inside the Box would appear on screen.
                drawLayer(graphicsLayer)
            },
        contentAlignment = Alignment.Center
    ) {
        // Konfetti particle rendering
        KonfettiView(
            modifier = Modifier.fillMaxSize(),
            parties = parties
        )
        Column(
            modifier = Modifier.padding(spacing.large),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Trophy icon with glow effect
            Text(
                text = tierConfig.icon,
                fontSize = 64.sp,
                modifier = Modifier
                    .graphicsLayer {
                        // Both axes use the same animated value, so the icon grows uniformly from
                        // 0 to full size. It is read inside the layer block, so each frame updates
                        // layer properties.
                        scaleX = trophyScale
                        scaleY = trophyScale
                    }
                    .drawBehind {
                        // The radius follows the smaller side of the text's box; for example, an
                        // 80×90 px box gives a 48 px radius, a 96 px circle that spills past the
                        // icon.
                        drawCircle(
                            color = tierConfig.primaryColor,
                            radius = size.minDimension * 0.6f,
                            alpha = glowAlpha
                        )
                    }
            )

            Spacer(modifier = Modifier.height(spacing.large))

            // Title with tier-specific color
            Text(
                text = tierConfig.title,
                style = MaterialTheme.typography.displayMedium.copy(
                    fontWeight = FontWeight.Black
                ),
                color = tierConfig.primaryColor,
                textAlign = TextAlign.Center,
                modifier = Modifier.alpha(textAlpha)
            )

            Spacer(modifier = Modifier.height(spacing.small))

            // Subtitle
            Text(
                text = tierConfig.subtitle,
                style = MaterialTheme.typography.titleMedium,
                color = colors.onSurface.copy(alpha = 0.8f),
                textAlign = TextAlign.Center,
                modifier = Modifier.alpha(textAlpha)
            )

            Spacer(modifier = Modifier.height(spacing.medium))

            // Win streak display
            Text(
                text = "$winStreak Win Streak",
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.Bold
                ),
                color = tierConfig.secondaryColor,
                modifier = Modifier.alpha(textAlpha)
            )

            Spacer(modifier = Modifier.height(spacing.large))

            // Bonus reward display
            Column(
                modifier = Modifier.alpha(textAlpha),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Bonus Reward",
                    style = MaterialTheme.typography.labelLarge,
                    color = colors.onSurface.copy(alpha = 0.7f)
                )
                Spacer(modifier = Modifier.height(spacing.extraSmall))
                // Uses the same `tier.bonusCoins` value that the 2x ad button passes to
                // `watchPostWin2xAd`.
                BabiAmount(
                    amount = tier.bonusCoins,
                    style = BabiAmountStyle.Reward
                )
            }

            Spacer(modifier = Modifier.height(spacing.extraLarge))

            // Share button — capture current composition (Konfetti particles included)
            GanguButton(
                text = "Share Achievement",
                onClick = {
                    scope.launch {
                        // `shareScreenshot` returns false on any exception, which turns on the
                        // error text. Success opens the chooser and leaves `shareError` unchanged.
                        val shared = shareScreenshot(context, graphicsLayer)
                        if (!shared) shareError = true
                    }
                },
                variant = ButtonVariant.SECONDARY,
                leadingIcon = Icons.Default.Share,
                fullWidth = true
            )
            if (shareError) {
                Spacer(modifier = Modifier.height(spacing.extraSmall))
                Text(
                    text = "Share failed",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.error
                )
                // Keyed on `shareError`, this effect enters composition when the flag turns true
                // and clears it after 3000 ms, which removes both the text and the effect. A
                // second failure inside that window does not change the key, so the timer does not
                // restart.
                LaunchedEffect(shareError) {
                    delay(3000)
                    shareError = false
                }
            }

            Spacer(modifier = Modifier.height(spacing.small))

            // Play again button
            GanguButton(
                text = "Play Again",
                onClick = onPlayAgain,
                fullWidth = true
            )

            Spacer(modifier = Modifier.height(spacing.small))

            // 2x post-win ad bonus
            GanguButton(
                text = stringResource(R.string.post_win_2x_button),
                onClick = {
                    monetizationVm.showRewarded {
                        // The grant is made only inside the callback handed to `showRewarded`, so
                        // whether and when it runs is decided by `MonetizationViewModel`.
                        topUpVm.watchPostWin2xAd(tier.bonusCoins)
                    }
                },
                variant = ButtonVariant.SECONDARY,
                fullWidth = true,
                enabled = postWin2xRemaining > 0
            )
            // `postWin2xRemaining` is the first format argument of this string resource, so it
            // updates together with the button's enabled state.
            Text(
                text = stringResource(
                    R.string.post_win_2x_remaining,
                    postWin2xRemaining,
                    3
                ),
                style = MaterialTheme.typography.labelSmall,
                color = colors.onSurface.copy(alpha = 0.7f)
            )

            Spacer(modifier = Modifier.height(spacing.small))

            // Back to home button
            GanguButton(
                text = "Back to Home",
                onClick = onHome,
                variant = ButtonVariant.GHOST,
                fullWidth = true
            )
        }
    }
}

/**
 * Converts the last recorded layer frame into an ARGB_8888 Android bitmap and writes it as a PNG
 * in the app cache. It then exposes the file through `FileProvider` and starts a chooser for
 * `ACTION_SEND`. It returns true once the chooser is started and false if any step throws.
 */
private suspend fun shareScreenshot(context: Context, graphicsLayer: GraphicsLayer): Boolean {
    return try {
        withContext(Dispatchers.IO) {
            // The capture contains whatever the layer held at its last draw, confetti particles
            // included.
            val bitmap = graphicsLayer.toImageBitmap()
            val androidBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            // The buffer holds one ARGB int per pixel; for example, a 1080×2400 capture needs
            // 2,592,000 ints, about 10.4 MB, on top of the two bitmaps.
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.readPixels(pixels)
            // Offset 0 with a stride equal to the width matches the row-by-row layout `readPixels`
            // filled, so the whole array maps onto the new bitmap unchanged.
            androidBitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

            val sharedDir = File(context.cacheDir, "shared_images")
            // The return value is ignored, because `mkdirs` also returns false when the folder
            // already exists. The call only makes sure the folder is there before writing.
            sharedDir.mkdirs()
            // A fixed file name means each share overwrites the previous image instead of piling
            // up files in the cache.
            val shareFile = File(sharedDir, "streak_victory.png")
            // `use` closes the stream even if `compress` throws. The quality value of 100 has no
            // effect for PNG, which is lossless.
            FileOutputStream(shareFile).use { out ->
                androidBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            // `getUriForFile` throws unless this authority names a `FileProvider` declared for the
            // app whose paths include this cache subfolder. That exception ends up in the catch
            // and yields false.
            val uri = FileProvider.getUriForFile(context, "com.welrario.gangugu.fileprovider", shareFile)
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, uri)
                type = "image/png"
                // Lets the app picked in the chooser read the content URI without holding any
                // storage permission of its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work even when the context passed in
            // is not an Activity.
            context.startActivity(Intent.createChooser(intent, "Share your streak achievement").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        }
    } catch (e: Exception) {
        // Every failure, whether in capture, file writing, URI lookup or starting the chooser,
        // collapses into this single false result.
        false
    }
}
