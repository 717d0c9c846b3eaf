/*
 * Invokes the settings callback after a 110 ms coroutine delay.
 */
package com.welrario.gangugu.ui.screens

import kotlinx.coroutines.delay

internal suspend fun SettingsClick(onSettingsClick: () -> Unit) {
    // Each call waits its own 110 ms; overlapping calls are not merged.
    delay(110)
    onSettingsClick()
}
