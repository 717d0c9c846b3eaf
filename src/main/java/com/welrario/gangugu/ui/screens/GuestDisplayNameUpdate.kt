package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.MutableState

import com.welrario.gangugu.core.model.GuestAccount

/** Updates [guestDisplayName] from the guest account; null when there is no account. */
internal fun updateGuestDisplayName(
    account: GuestAccount?,
    guestDisplayName: MutableState<String?>
) {
    // A null account sets null, clearing any earlier name.
    guestDisplayName.value = account?.displayName
}
