/*
 * Immutable audio preferences; defaults have sound and music on and the intro unplayed.
 */
package com.welrario.gangugu.core.sound

data class AudioSettings(
    val soundEnabled: Boolean = true,
    val musicEnabled: Boolean = true,
    val introPlayed: Boolean = false,
)
