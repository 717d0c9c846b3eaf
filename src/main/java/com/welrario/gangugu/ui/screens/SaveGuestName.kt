/*
 * Saves a guest name under an id supplied by the caller, closes the dialog, then reports success.
 */
package com.welrario.gangugu.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.welrario.gangugu.core.model.GuestAccountManager

/**
 * Provides the functionality for SaveGuestName used by Login.
 */
internal suspend fun saveGuestName(
    context: Context,
    id: String,
    trimmed: String,
    onLoginSuccess: () -> Unit,
    showGuestNameDialog: MutableState<Boolean>,
) {
    // If this throws, the dialog stays open and onLoginSuccess is not called.
    GuestAccountManager.upsertGuestAccount(context, id, trimmed)
    setShowGuestNameDialog(showGuestNameDialog, false)
    onLoginSuccess()
}
