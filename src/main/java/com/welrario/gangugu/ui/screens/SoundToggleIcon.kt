/*
 * Draws the sound icon from the toggle value: a primary-tinted speaker when on, a muted speaker in
 * half-transparent surface colour when off.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun SoundToggleIcon(
    colorScheme: ColorScheme,
    soundOn: MutableState<Boolean>
) {
    // Reading soundOn.value makes the icon recompose on change; nothing here toggles it.
    Icon(
        if (soundOn.value) Icons.Rounded.VolumeUp else Icons.Rounded.VolumeOff,
        contentDescription = if (soundOn.value) "Sound on" else "Sound off",
        tint = if (soundOn.value) colorScheme.primary else colorScheme.onSurface.copy(alpha = 0.5f)
    )
}
