package com.welrario.gangugu.core.model

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The file name is persisted, so renaming it starts from an empty store.
 */
internal val Context.economyDataStore: DataStore<Preferences> by preferencesDataStore(name = "economy_local")
