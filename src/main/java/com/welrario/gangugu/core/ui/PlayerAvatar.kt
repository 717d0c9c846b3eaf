/*
 * Draws a circular player avatar sized by `size`, showing the username's uppercased first letter
 * when `imageUrl` is null, and overlays a small status dot when `isOnline` is true. Colours and
 * text style are read from `DesignSystem`.
 */
package com.welrario.gangugu.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welrario.gangugu.core.design.DesignSystem
import com.welrario.gangugu.core.design.GanguGuTheme

@Composable
fun PlayerAvatar(
    username: String,
    modifier: Modifier = Modifier,
    imageUrl: String? = null,
    isOnline: Boolean = false,
    size: Dp = 48.dp,
) {
    val colors = DesignSystem.colors
    val typography = DesignSystem.typography
    
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Clipping before the background keeps the fill circular, and the border is drawn last so
        // the ring sits on top of the fill's edge.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(colors.surface)
                .border(
                    BorderStroke(2.dp, colors.primary),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // Without an image, show the first letter of the username
            if (imageUrl == null) {
                // `take(1)` yields an empty string for an empty username, so no letter is shown;
                // "nova" becomes "N".
                Text(
                    text = username.take(1).uppercase(),
                    style = typography.h3,
                    color = colors.onSurface
                )
            }
        }
        
        // Online Status Dot
        if (isOnline) {
            // The outer Box is as large as the avatar circle, so `BottomEnd` puts this 12.dp dot
            // in the bottom-right corner of the circle's bounding square. Its background-coloured
            // border separates it from the ring.
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(colors.success)
                    .border(1.dp, colors.background, CircleShape)
                    .align(Alignment.BottomEnd)
            )
        }
    }
}

@Preview
@Composable
fun PreviewPlayerAvatar() {
    GanguGuTheme {
        // The preview shows the letter "N" with the online dot.
        PlayerAvatar(username = "Nova", isOnline = true)
    }
}
