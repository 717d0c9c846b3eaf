/*
 * Defers the header avatar callback by a cancellable 110 ms suspension.
 */
package com.welrario.gangugu.ui.screens

import kotlinx.coroutines.delay

internal suspend fun HeaderAvatarClick(onAvatarClick: () -> Unit) {
    // Cancellation here throws, so the avatar callback is skipped.
    delay(110)
    onAvatarClick()
}
