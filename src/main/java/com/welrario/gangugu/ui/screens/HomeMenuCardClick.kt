/*
 * Delays 110 ms, then calls onClick unless cancelled meanwhile.
 */
package com.welrario.gangugu.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.homeMenuCardClick(onClick: () -> Unit) {
  delay(110L)
  onClick()
}
