/*
 * Pauses the caller for 110 ms, then invokes the menu avatar callback.
 */
package com.welrario.gangugu.ui.screens

import kotlinx.coroutines.delay

internal suspend fun MenuAvatarClick(onAvatarClick: () -> Unit) {
    // The callback runs only once this delay completes without cancellation.
    delay(110)
    onAvatarClick()
}
