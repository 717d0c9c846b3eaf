package com.welrario.gangugu.ui.screens

import android.content.Context
import com.welrario.gangugu.core.model.GuestAccountManager

// Ensures a guest id exists, then stores the trimmed display name for it.
internal suspend fun saveGuestAccount(
    context: Context,
    trimmed: String,
) {
    // ensureGuestId is evaluated as an argument first, so the id exists before the upsert.
    GuestAccountManager.upsertGuestAccount(
        context=context,
        id=GuestAccountManager.ensureGuestId(context),
        displayName=trimmed,
    )
}
