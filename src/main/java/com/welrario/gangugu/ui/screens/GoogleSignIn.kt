package com.welrario.gangugu.ui.screens

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.tasks.await

/**
 * Provides the functionality for GoogleSignIn used by Login.
 */
internal suspend fun googleSignIn(
    client: GoogleSignInClient,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // Falls back to signing out when revoking access fails; failures are ignored.
    try {
        client.revokeAccess().await()
    } catch (e: Exception) {
        currentCoroutineContext().ensureActive()
        try {
            client.signOut().await()
        } catch (e: Exception) {
            currentCoroutineContext().ensureActive()
        }
    }
    // Reached whether revoke, sign-out or neither succeeded, so a failed cleanup never blocks the
    // sign-in picker.
    launcher.launch(client.signInIntent)
}
