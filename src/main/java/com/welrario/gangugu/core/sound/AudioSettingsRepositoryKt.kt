/*
 * Gives every Context one shared preferences DataStore named audio_settings, which the
 * preferencesDataStore delegate creates lazily.
 */
package com.welrario.gangugu.core.sound

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.audioSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "audio_settings")
