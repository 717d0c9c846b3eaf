/*
 * Draws the app's pill-shaped Material3 button. A variant maps to the theme's container and
 * content colors, and a size maps to a fixed height. Older parameter names feed into the newer
 * ones through their defaults, so callers may use either spelling. The click wrapper gives its
 * feedback before the caller's handler runs.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welrario.gangugu.core.haptics.LocalHapticsEnabled
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

/**
 * The app's button: the variant picks the colors and the size the height. While loading it shows
 * a spinner and takes no taps. A tap gives the same click sound and haptic as GanguCard, the
 * haptic only while haptics are on.
 */
@Composable
fun GanguButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ButtonVariant = ButtonVariant.PRIMARY,
    size: ButtonSize = ButtonSize.MEDIUM,
    enabled: Boolean = true,
    loading: Boolean = false,
    fullWidth: Boolean = false,
    icon: ImageVector? = null,
    // Other names some callers use for variant, loading and icon.
    style: ButtonVariant = variant,
    isLoading: Boolean = loading,
    isPrimary: Boolean = false,
    leadingIcon: ImageVector? = icon,
) {
    val colors = MaterialTheme.colorScheme
    val haptic = LocalHapticFeedback.current
    val hapticsEnabled = LocalHapticsEnabled.current
    // isPrimary wins over style, and style defaults to variant. So a call with variant = GHOST and
    // isPrimary = true still gets the primary colors. GHOST draws no container and uses the
    // primary color for its label and spinner.
    val (container, content) = when (if (isPrimary) ButtonVariant.PRIMARY else style) {
        ButtonVariant.PRIMARY -> colors.primary to colors.onPrimary
        ButtonVariant.SECONDARY -> colors.secondary to colors.onSecondary
        ButtonVariant.TERTIARY -> colors.tertiary to colors.onTertiary
        ButtonVariant.GHOST -> Color.Transparent to colors.primary
        ButtonVariant.DESTRUCTIVE -> colors.error to colors.onError
    }
    // Sound and haptic start before the caller's onClick runs. hapticsEnabled is read during
    // composition, so a change takes effect on the next recomposition. fullWidth adds fillMaxWidth
    // after the caller's modifier, and the size's height is applied last.
    Button(
        onClick = {
            if (hapticsEnabled) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            SoundManager.play(SoundEffect.CLICK)
            onClick()
        },
        modifier = (if (fullWidth) modifier.fillMaxWidth() else modifier).height(size.height),
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(containerColor = container, contentColor = content),
    ) {
        if (isLoading) {
            // The spinner uses the content color so it stays visible on each variant's container.
            // It replaces the icon and label rather than sitting beside them.
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = content, strokeWidth = 2.dp)
        } else {
            // The icon has no content description, so the label alone names the button for
            // accessibility. The 8dp spacer appears only when there is an icon.
            if (leadingIcon != null) {
                Icon(imageVector = leadingIcon, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
            }
            // One line with an ellipsis, so a long label cannot grow the button past its fixed
            // height.
            Text(
                text = text,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
