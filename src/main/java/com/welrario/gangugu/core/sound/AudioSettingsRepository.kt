/*
 * Contract for observing audio preferences as a flow and changing each one through suspending
 * writes.
 */
package com.welrario.gangugu.core.sound

import kotlinx.coroutines.flow.Flow

interface AudioSettingsRepository {
    val settings: Flow<AudioSettings>

    suspend fun setSoundEnabled(enabled: Boolean)

    suspend fun setMusicEnabled(enabled: Boolean)

    suspend fun markIntroPlayed()
}
