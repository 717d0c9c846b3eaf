/*
 * Provides reusable Compose layouts for empty, error and loading screens, plus shimmering
 * placeholder bars for content that has not arrived yet. The empty, error and loading composables
 * share one layout: a centered Column padded by the theme's large spacing, with secondary text in
 * onSurface at 0.7 alpha. GanguSkeletonList stacks GanguSkeleton bars, and each bar runs its own
 * infinite transition that slides a gradient horizontally. No state is shared between calls;
 * colors and spacing are read from MaterialTheme and GanguTheme at composition.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welrario.gangugu.ui.theme.GanguTheme

@Composable
fun GanguEmptyState(
    icon: ImageVector,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null
) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    Column(
        modifier = modifier.padding(spacing.large),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The null contentDescription makes accessibility services skip the icon, so the title and
        // message must carry the meaning on their own.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = colors.onSurface.copy(alpha = 0.4f)
        )
        Spacer(Modifier.height(spacing.medium))
        Text(
            text = title,
            color = colors.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(Modifier.height(spacing.small))
        Text(
            text = message,
            color = colors.onSurface.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        // The large spacer sits inside the check, so leaving out the action leaves no empty gap
        // below the message.
        if (action != null) {
            Spacer(Modifier.height(spacing.large))
            action()
        }
    }
}

/**
 * Unlike the empty state, the retry button is always shown with the fixed label "Retry", and
 * tapping it calls onRetry directly; the title uses the scheme's error color.
 */
@Composable
fun GanguErrorState(
    title: String,
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    Column(
        modifier = modifier.padding(spacing.large),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = title,
            color = colors.error,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(Modifier.height(spacing.small))
        Text(
            text = message,
            color = colors.onSurface.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(spacing.large))
        GanguButton(
            text = "Retry",
            onClick = onRetry,
            variant = ButtonVariant.PRIMARY
        )
    }
}

@Composable
fun GanguLoadingState(
    message: String = "Loading...",
    modifier: Modifier = Modifier
) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    Column(
        modifier = modifier.padding(spacing.large),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // No progress value is passed, so the indicator spins indeterminately rather than showing
        // a fraction.
        CircularProgressIndicator(
            modifier = Modifier.size(40.dp),
            color = colors.primary
        )
        Spacer(Modifier.height(spacing.medium))
        Text(
            text = message,
            color = colors.onSurface.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
fun GanguSkeleton(
    modifier: Modifier = Modifier,
    height: androidx.compose.ui.unit.Dp = 16.dp,
    width: androidx.compose.ui.unit.Dp? = null
) {
    val colors = MaterialTheme.colorScheme
    val infiniteTransition = rememberInfiniteTransition(label = "skeleton_shimmer")
    // The value moves linearly from -300 to 300 over 1200 ms. RepeatMode.Restart then jumps it
    // back to -300 instead of reversing, so the shine always sweeps left to right.
    val translateAnim by infiniteTransition.animateFloat(
        initialValue = -300f,
        targetValue = 300f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1200),
            repeatMode = RepeatMode.Restart
        ),
        label = "skeleton_translate"
    )

    // The gradient spans a fixed 300 px window starting at translateAnim, so the bright middle
    // stop sits at translateAnim + 150. At the start the window is -300..0, so the highlight is at
    // -150 px, off the left edge. At the end it is 300..600, with the highlight at 450 px. Outside
    // the window the 0.06 alpha end colors extend, so the rest of the bar shows the base tint.
    val brush = Brush.linearGradient(
        colors = listOf(
            colors.onSurface.copy(alpha = 0.06f),
            colors.onSurface.copy(alpha = 0.15f),
            colors.onSurface.copy(alpha = 0.06f)
        ),
        start = Offset(translateAnim, 0f),
        end = Offset(translateAnim + 300f, 0f)
    )

    // A null width makes the bar fill the available width, which is how list skeletons span their
    // column.
    val baseModifier = if (width != null) {
        modifier.width(width)
    } else {
        modifier.fillMaxWidth()
    }

    // clip comes before background so the gradient is painted inside the 8 dp rounded corners
    // rather than as a square.
    Box(
        modifier = baseModifier
            .height(height)
            .clip(RoundedCornerShape(8.dp))
            .background(brush)
    )
}

/**
 * Each of the count bars has the same height, separated by small spacing. If count is zero or
 * negative, repeat draws nothing and only the padding remains.
 */
@Composable
fun GanguSkeletonList(
    count: Int,
    itemHeight: androidx.compose.ui.unit.Dp = 48.dp,
    modifier: Modifier = Modifier
) {
    val spacing = GanguTheme.spacing

    Column(
        modifier = modifier.padding(spacing.medium),
        verticalArrangement = Arrangement.spacedBy(spacing.small),
        horizontalAlignment = Alignment.Start
    ) {
        repeat(count) {
            // No modifier or width is passed, so every bar takes the full column width.
            GanguSkeleton(height = itemHeight)
        }
    }
}
