// Stand-in for com.google.firebase.auth.FirebaseAuth (com.google.firebase:firebase-auth), which no
// registry here serves: signs accounts of the in-memory AuthAccountStore in and out and tells the
// auth-state listeners.
package com.google.firebase.auth

import com.google.android.gms.auth.api.signin.GoogleIdTokens
import com.google.android.gms.tasks.Task
import com.google.firebase.finishedTask
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    private var signedInUid: String? = null

    val currentUser: FirebaseUser?
        get() = signedInUid?.takeIf { AuthAccountStore.account(it) != null }?.let { FirebaseUser(this, it) }

    /** Like the SDK, a new listener is told the current state at once. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        // The listener runs on the caller's thread before this returns; the SDK calls auth-state
        // listeners on the main thread.
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    /**
     * Unlike the SDK, which fails a password shorter than six characters or a malformed address,
     * this stub checks neither and accepts any email and password.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = finishedTask {
        signedIn(AuthAccountStore.createEmailAccount(email, password).uid, isNewUser = true)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = finishedTask {
        signedIn(AuthAccountStore.checkPassword(email, password).uid, isNewUser = false)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = finishedTask {
        when (credential) {
            is AuthCredential.Email ->
                signedIn(AuthAccountStore.checkPassword(credential.email, credential.password).uid, isNewUser = false)
            is AuthCredential.Google -> {
                val google = GoogleIdTokens.verify(credential.idToken)
                    ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The Google ID token is invalid or has expired.")
                val (account, isNew) = AuthAccountStore.googleAccount(google.id, google.email, google.displayName)
                signedIn(account.uid, isNew)
            }
        }
    }

    fun sendPasswordResetEmail(email: String): Task<Void> = finishedTask {
        AuthAccountStore.sendPasswordReset(email)
        null
    }

    fun confirmPasswordReset(code: String, newPassword: String): Task<Void> = finishedTask {
        AuthAccountStore.confirmPasswordReset(code, newPassword)
        null
    }

    fun signOut() = setSignedIn(null)

    private fun signedIn(uid: String, isNewUser: Boolean): AuthResult {
        setSignedIn(uid)
        return AuthResult(FirebaseUser(this, uid), AdditionalUserInfo(isNewUser))
    }

    internal fun setSignedIn(uid: String?) {
        if (signedInUid == uid) return
        signedInUid = uid
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}
