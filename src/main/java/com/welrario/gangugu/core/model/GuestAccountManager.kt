/*
 * Stores one guest account and its wallet balance in the guestDataStore preferences, with one-shot
 * suspend reads and Flows that emit again on each change. Missing keys read as defaults: a balance
 * of 0, a guest flag of true, and a display name built from the id. getGuestAccount and
 * guestAccountFlow return null until ensureGuestId or upsertGuestAccount has stored an id. Writes
 * to the balance are clamped at zero.
 */
package com.welrario.gangugu.core.model

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

object GuestAccountManager {

    private val KEY_ID = stringPreferencesKey("guest_id")
    private val KEY_DISPLAY_NAME = stringPreferencesKey("guest_display_name")
    private val KEY_IS_GUEST = booleanPreferencesKey("guest_is_guest")
    private val KEY_WALLET_BALANCE = longPreferencesKey("guest_wallet_balance")

    fun guestBalanceFlow(context: Context): Flow<Long> =
        context.guestDataStore.data.map { prefs ->
            prefs[KEY_WALLET_BALANCE] ?: 0L
        }

    suspend fun getGuestWalletBalance(context: Context): Long =
        context.guestDataStore.data.first()[KEY_WALLET_BALANCE] ?: 0L

    suspend fun setGuestWalletBalance(context: Context, balance: Long) {
        context.guestDataStore.edit { prefs ->
            prefs[KEY_WALLET_BALANCE] = balance.coerceAtLeast(0L)
        }
    }

    suspend fun addGuestWalletBalance(context: Context, delta: Long): Long {
        // The edit call returns Preferences, not the lambda's value, so the new balance is
        // captured here.
        var next = 0L
        // Reading and writing inside one edit keeps concurrent additions from overwriting each
        // other. For example, a balance of 50 with a delta of -80 gives -30, which is clamped to 0
        // and then stored and returned.
        context.guestDataStore.edit { prefs ->
            next = ((prefs[KEY_WALLET_BALANCE] ?: 0L) + delta).coerceAtLeast(0L)
            prefs[KEY_WALLET_BALANCE] = next
        }
        return next
    }

    suspend fun getGuestAccount(context: Context): GuestAccount? {
        val prefs = context.guestDataStore.data.first()
        val id = prefs[KEY_ID] ?: return null
        val displayName = prefs[KEY_DISPLAY_NAME] ?: defaultDisplayName(id)
        val isGuest = prefs[KEY_IS_GUEST] ?: true
        return GuestAccount(id = id, displayName = displayName, isGuest = isGuest)
    }

    fun guestAccountFlow(context: Context): Flow<GuestAccount?> =
        context.guestDataStore.data.map { prefs ->
            val id = prefs[KEY_ID] ?: return@map null
            val displayName = prefs[KEY_DISPLAY_NAME] ?: defaultDisplayName(id)
            val isGuest = prefs[KEY_IS_GUEST] ?: true
            GuestAccount(id = id, displayName = displayName, isGuest = isGuest)
        }

    suspend fun ensureGuestId(context: Context): String {
        val existing = context.guestDataStore.data.first()[KEY_ID]
        // Fast path that skips a write when an id already exists.
        if (existing != null) return existing
        val newId = UUID.randomUUID().toString()
        val stored = context.guestDataStore.edit { prefs ->
            if (prefs.contains(KEY_ID)) return@edit
            prefs[KEY_ID] = newId
            // Keeps a display name that was set before any id existed.
            if (!prefs.contains(KEY_DISPLAY_NAME)) {
                prefs[KEY_DISPLAY_NAME] = defaultDisplayName(newId)
            }
            prefs[KEY_IS_GUEST] = true
        }
        // stored holds the preferences after the edit, so this returns whichever id was actually
        // kept.
        return stored[KEY_ID] ?: newId
    }

    suspend fun upsertGuestAccount(
        context: Context,
        id: String,
        displayName: String,
        isGuest: Boolean = true,
    ): GuestAccount {
        // Overwrites all three keys unconditionally, replacing any id made by ensureGuestId.
        context.guestDataStore.edit { prefs ->
            prefs[KEY_ID] = id
            prefs[KEY_DISPLAY_NAME] = displayName
            prefs[KEY_IS_GUEST] = isGuest
        }
        return GuestAccount(id = id, displayName = displayName, isGuest = isGuest)
    }

    // "Guest_" followed by the last four characters of the id, or the whole id if it is shorter.
    private fun defaultDisplayName(id: String): String =
        "Guest_" + id.takeLast(4).let { if (it.length < 4) id else it }
}
