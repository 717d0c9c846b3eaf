/*
 * Packages the context, view model, coroutine scope, Google sign-in client and result launcher
 * into an object that works as a no-argument callback.
 */
package com.welrario.gangugu.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import kotlinx.coroutines.CoroutineScope

/**
 * Compose helper that wires the LoginScreenLambda22 UI behavior.
 */
internal class LoginScreenLambda22(
    private val context: Context,
    private val model: AuthViewModel,
    private val scope: CoroutineScope,
    private val client: GoogleSignInClient,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) : () -> Unit {
    /**
     * Each call passes the five constructor values unchanged, in declaration order, to
     * loginScreenAction22 and returns its result.
     */
    override fun invoke() = loginScreenAction22(context, model, scope, client, launcher)
}
