// Stand-in for com.google.firebase.auth.FirebaseUser (com.google.firebase:firebase-auth), which no
// registry here serves: a view of one account in the in-memory AuthAccountStore.
package com.google.firebase.auth

import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleIdTokens
import com.google.android.gms.tasks.Task
import com.google.firebase.finishedTask

class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String) {
    val email: String? get() = AuthAccountStore.account(uid)?.email
    val displayName: String? get() = AuthAccountStore.account(uid)?.displayName

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = finishedTask {
        account()
        GetTokenResult(AuthAccountStore.idToken(uid, forceRefresh))
    }

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> = finishedTask {
        AuthAccountStore.changeDisplayName(account(), request.displayName)
        null
    }

    fun updateEmail(email: String): Task<Void> = finishedTask {
        AuthAccountStore.changeEmail(account(), email)
        null
    }

    /** There is no mail service here, so the verification mail is written to the log. */
    fun sendEmailVerification(): Task<Void> = finishedTask {
        Log.i("FirebaseUser", "Verification mail to ${account().email}")
        null
    }

    /**
     * The address would change once the mailed link is followed; there is no mail service here,
     * so the mail is written to the log and the address stays.
     */
    fun verifyBeforeUpdateEmail(newEmail: String): Task<Void> = finishedTask {
        Log.i("FirebaseUser", "Email change verification mail to $newEmail for ${account().uid}")
        null
    }

    fun updatePassword(password: String): Task<Void> = finishedTask {
        AuthAccountStore.changePassword(account(), password)
        null
    }

    /** Proves again that the caller holds this account: its password, or its Google account. */
    fun reauthenticate(credential: AuthCredential): Task<Void> = finishedTask {
        val account = account()
        val matches = when (credential) {
            is AuthCredential.Email -> AuthAccountStore.checkPassword(credential.email, credential.password) === account
            is AuthCredential.Google -> {
                val google = GoogleIdTokens.verify(credential.idToken)
                    ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The Google ID token is invalid or has expired.")
                google.id == account.googleId
            }
        }
        if (!matches) throw FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH", "The credential does not belong to the signed-in user.")
        null
    }

    /** Joins an email and password to this account, so a Google user can also sign in by password. */
    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = finishedTask {
        val account = account()
        if (credential !is AuthCredential.Email || AuthAccountStore.hasPassword(account)) {
            throw FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "This account already has that sign-in method.")
        }
        AuthAccountStore.changeEmail(account, credential.email)
        AuthAccountStore.changePassword(account, credential.password)
        AuthResult(this, AdditionalUserInfo(isNewUser = false))
    }

    fun delete(): Task<Void> = finishedTask {
        AuthAccountStore.delete(account())
        if (auth.currentUser == null) auth.setSignedIn(null)
        null
    }

    private fun account(): AuthAccountStore.Account =
        AuthAccountStore.account(uid)
            ?: throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "This account no longer exists.")
}
