/*
 * Suspends the caller for 110 ms, then invokes the account-type callback.
 */
package com.welrario.gangugu.ui.screens

import kotlinx.coroutines.delay

internal suspend fun AccountTypeClick(onAccountTypeClick: () -> Unit) {
    // If the coroutine is cancelled during this wait, the callback never runs.
    delay(110)
    onAccountTypeClick()
}
