/*
 * Suspends 180 ms, then finishes the context when it is an Activity; otherwise does nothing.
 */
package com.welrario.gangugu.ui.screens

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.closeActivityAfterDelay(context: Context) {
  delay(180L)
  (context as? Activity)?.finish()
}
