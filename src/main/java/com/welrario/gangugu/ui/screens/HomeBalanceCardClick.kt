/*
 * Suspends 110 ms, then runs the given click callback once.
 */
package com.welrario.gangugu.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.homeBalanceCardClick(onClick: () -> Unit) {
  delay(110L)
  onClick()
}
