/*
 * Prepares the guest-name dialog: it fetches the guest id, pre-fills a display name from any
 * stored guest account or a generated default, clears an earlier error, and only then opens the
 * dialog.
 */
package com.welrario.gangugu.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.welrario.gangugu.core.model.GuestAccountManager

/**
 * Provides the functionality for GuestSignIn used by Login.
 */
internal suspend fun guestSignIn(
    context: Context,
    guestId: MutableState<String>,
    guestDisplayName: MutableState<String>,
    guestNameError: MutableState<String?>,
    showGuestNameDialog: MutableState<Boolean>,
) {
    val id = GuestAccountManager.ensureGuestId(context)
    setGuestId(guestId, id)
    val existing = GuestAccountManager.getGuestAccount(context)
    // Without a stored account, the default name is "Guest_" plus the id's last four characters,
    // so id "a1b2c3d4" gives "Guest_c3d4". An id shorter than four characters is used whole.
    setGuestDisplayName(guestDisplayName, existing?.displayName ?: "Guest_${id.takeLast(4)}")
    setGuestNameError(guestNameError, null)
    // This is set last so the dialog opens with its fields already filled.
    setShowGuestNameDialog(showGuestNameDialog, true)
}

internal fun setGuestId(state: MutableState<String>, id: String) { state.value = id }
internal fun setGuestDisplayName(state: MutableState<String>, name: String) { state.value = name }
internal fun setGuestNameError(state: MutableState<String?>, error: String?) { state.value = error }
internal fun setShowGuestNameDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }
