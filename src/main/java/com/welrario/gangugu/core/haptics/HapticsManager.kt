/*
 * Declares the process-wide Preferences DataStore for haptics settings, and a composition local
 * that reads true wherever no provider sets a value.
 */
package com.welrario.gangugu.core.haptics

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

internal val Context.hapticsDataStore: DataStore<Preferences> by preferencesDataStore(name = "haptics_settings")

val LocalHapticsEnabled: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { true }
