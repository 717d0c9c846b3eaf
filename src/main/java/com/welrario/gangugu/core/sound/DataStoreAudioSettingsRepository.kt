/*
 * Persists audio preferences in the audio_settings DataStore and exposes them as AudioSettings.
 * Reads turn stored booleans into settings and fill absent keys with the AudioSettings defaults.
 * Each setter writes one key in an atomic edit, after which the settings flow emits the updated
 * value.
 */
package com.welrario.gangugu.core.sound

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class DataStoreAudioSettingsRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
) : AudioSettingsRepository {
    /**
     * Resolved through the application context, so every access reaches the same process-wide
     * store.
     */
    private val store: DataStore<Preferences>
        get() = context.audioSettingsDataStore

    /**
     * Missing keys, as on first launch, give sound on, music on and intro false.
     */
    override val settings: Flow<AudioSettings> =
        store.data.map { prefs ->
            AudioSettings(
                soundEnabled = prefs[SOUND_ENABLED] ?: true,
                musicEnabled = prefs[MUSIC_ENABLED] ?: true,
                introPlayed = prefs[INTRO_PLAYED] ?: false,
            )
        }

    override suspend fun setSoundEnabled(enabled: Boolean) {
        store.edit { it[SOUND_ENABLED] = enabled }
    }

    override suspend fun setMusicEnabled(enabled: Boolean) {
        store.edit { it[MUSIC_ENABLED] = enabled }
    }

    /**
     * This is a one-way flag because nothing in this class sets it back to false.
     */
    override suspend fun markIntroPlayed() {
        store.edit { it[INTRO_PLAYED] = true }
    }

    private companion object {
        val SOUND_ENABLED = booleanPreferencesKey("sound_enabled")
        val MUSIC_ENABLED = booleanPreferencesKey("music_enabled")
        val INTRO_PLAYED = booleanPreferencesKey("intro_played")
    }
}
