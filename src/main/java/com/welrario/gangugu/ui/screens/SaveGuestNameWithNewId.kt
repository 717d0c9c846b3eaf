/*
 * Follows the same steps as saveGuestName, but the id comes from GuestAccountManager.ensureGuestId
 * rather than from the caller.
 */
package com.welrario.gangugu.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.welrario.gangugu.core.model.GuestAccountManager

/**
 * Provides the functionality for SaveGuestNameWithNewId used by Login.
 */
internal suspend fun saveGuestNameWithNewId(
    context: Context,
    trimmed: String,
    onLoginSuccess: () -> Unit,
    showGuestNameDialog: MutableState<Boolean>,
) {
    val id = GuestAccountManager.ensureGuestId(context)
    GuestAccountManager.upsertGuestAccount(context, id, trimmed)
    setShowGuestNameDialog(showGuestNameDialog, false)
    // This runs only after the save and the dialog close have completed without throwing.
    onLoginSuccess()
}
