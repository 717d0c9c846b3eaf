/*
 * Renders the sound toggle icon for the bot game from a MutableState<Boolean>. Each of the three
 * choices reads soundOn.value, so the icon, the description and the colour always agree.
 */
package com.welrario.gangugu.ui.screens.game

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LocalBotGameSoundIcon(private val colorScheme: ColorScheme, private val soundOn: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {
        // The VolumeOff icon is tinted onSurface at half alpha, and the VolumeUp icon is tinted
        // primary. The description is "Sound on" or "Sound off" to match the icon.
        Icon(if (soundOn.value) Icons.Rounded.VolumeUp else Icons.Rounded.VolumeOff, if (soundOn.value) "Sound on" else "Sound off", tint = if (soundOn.value) colorScheme.primary else colorScheme.onSurface.copy(alpha = 0.5f))
    }
}
