/*
 * Wraps the top-level deleteAccount as a () -> Unit object that keeps the auth view model, the
 * delete-dialog flag and the four other dialog flags. Every invoke passes all six by name to
 * deleteAccount, so the object works as a plain callback.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.MutableState

import com.welrario.gangugu.presentation.auth.AuthViewModel

class DeleteAccountAction(
    private val viewModel: AuthViewModel,
    private val showDeleteDialog: MutableState<Boolean>,
    private val showEditDisplayName: MutableState<Boolean>,
    private val showEditEmail: MutableState<Boolean>,
    private val showChangePassword: MutableState<Boolean>,
    private val showSignOutConfirm: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() = com.welrario.gangugu.ui.screens.deleteAccount(viewModel=viewModel, showDeleteDialog=showDeleteDialog, showEditDisplayName=showEditDisplayName, showEditEmail=showEditEmail, showChangePassword=showChangePassword, showSignOutConfirm=showSignOutConfirm)
}
