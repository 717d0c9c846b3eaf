/*
 * Wraps the top-level confirmSignOut as a () -> Unit object that holds the auth view model and the
 * four dialog flags. Each invoke forwards them by name to confirmSignOut, so the object can be
 * handed out as a plain callback.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.MutableState

import com.welrario.gangugu.presentation.auth.AuthViewModel

class ConfirmSignOutAction(
    private val viewModel: AuthViewModel,
    private val showEditDisplayName: MutableState<Boolean>,
    private val showEditEmail: MutableState<Boolean>,
    private val showChangePassword: MutableState<Boolean>,
    private val showSignOutConfirm: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() = com.welrario.gangugu.ui.screens.confirmSignOut(viewModel=viewModel, showEditDisplayName=showEditDisplayName, showEditEmail=showEditEmail, showChangePassword=showChangePassword, showSignOutConfirm=showSignOutConfirm)
}
