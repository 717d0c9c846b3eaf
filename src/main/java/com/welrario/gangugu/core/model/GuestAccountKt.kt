/*
 * Gives every Context a preferences DataStore named guest_account, visible only inside this module
 * through the internal extension.
 */
@file:JvmName("GuestAccountKt")

package com.welrario.gangugu.core.model

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.guestDataStore: DataStore<Preferences> by preferencesDataStore(name = "guest_account")
