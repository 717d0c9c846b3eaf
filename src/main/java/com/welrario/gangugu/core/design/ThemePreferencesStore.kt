/*
 * Stores the chosen theme id, board style id and a manual board-style override flag in one
 * Preferences DataStore, and exposes each value as a Flow. All three flows map the same data
 * stream, so any edit makes each of them emit again. Each setter writes one key.
 */
package com.welrario.gangugu.core.design

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps one DataStore for this file name per process. Opening a second instance on
 * the same file would fail.
 */
internal val Context.themeDataStore: DataStore<Preferences> by preferencesDataStore(name = "theme_preferences")

@Singleton
class ThemePreferencesStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val THEME_ID_KEY = stringPreferencesKey("selected_theme_id")
    private val BOARD_STYLE_ID_KEY = stringPreferencesKey("selected_board_style_id")
    private val MANUAL_BOARD_OVERRIDE_KEY = booleanPreferencesKey("manual_board_style_override")

    // Emits null until setThemeId has been called once.
    val selectedThemeId: Flow<String?> = context.themeDataStore.data.map { prefs ->
        prefs[THEME_ID_KEY]
    }

    val selectedBoardStyleId: Flow<String?> = context.themeDataStore.data.map { prefs ->
        prefs[BOARD_STYLE_ID_KEY]
    }

    // Emits false when the flag has never been written.
    val manualBoardStyleOverride: Flow<Boolean> = context.themeDataStore.data.map { prefs ->
        prefs[MANUAL_BOARD_OVERRIDE_KEY] ?: false
    }

    // Each edit is an atomic read-modify-write and suspends until the change is saved.
    suspend fun setThemeId(id: String) { context.themeDataStore.edit { it[THEME_ID_KEY] = id } }
    suspend fun setBoardStyleId(id: String) { context.themeDataStore.edit { it[BOARD_STYLE_ID_KEY] = id } }
    suspend fun setManualBoardOverride(override: Boolean) { context.themeDataStore.edit { it[MANUAL_BOARD_OVERRIDE_KEY] = override } }
}
