/*
 * Waits 110 ms without blocking the thread, then calls the balance callback.
 */
package com.welrario.gangugu.ui.screens

import kotlinx.coroutines.delay

internal suspend fun BalanceClick(onBalanceClick: () -> Unit) {
    // The callback runs on the caller's coroutine context after the delay.
    delay(110)
    onBalanceClick()
}
