/*
 * Stores the haptics on/off choice under one boolean key in the shared haptics_settings
 * Preferences DataStore, and exposes it as a Flow for HapticsRepository. Reads map each stored
 * snapshot to a Boolean. Writes go through edit, so collectors of hapticsEnabled receive each new
 * value.
 */
package com.welrario.gangugu.core.haptics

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
class DataStoreHapticsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) : HapticsRepository {

    private companion object {
        val HAPTICS_ENABLED = booleanPreferencesKey("haptics_enabled")
    }

    private val store: DataStore<Preferences>
        get() = context.hapticsDataStore

    // Haptics are on unless the user has turned them off.
    override val hapticsEnabled: Flow<Boolean> = store.data.map { prefs ->
        prefs[HAPTICS_ENABLED] ?: true
    }

    /**
     * The write is atomic within edit, and any collector of hapticsEnabled then emits the new
     * value.
     */
    override suspend fun setHapticsEnabled(enabled: Boolean) {
        store.edit { prefs ->
            prefs[HAPTICS_ENABLED] = enabled
        }
    }
}
