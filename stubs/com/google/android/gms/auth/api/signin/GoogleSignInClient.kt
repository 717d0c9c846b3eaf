// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth; the
// served 20.7.0 client cannot reach Google's sign-in service here): starts SignInActivity, which
// answers as the sign-in service would, and forgets the signed-in account on sign-out or revoke.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(
    private val context: Context,
    private val options: GoogleSignInOptions,
) {
    val signInIntent: Intent
        get() = Intent(context, SignInActivity::class.java)
            .putExtra(SignInActivity.EXTRA_REQUEST_EMAIL, options.requestEmail)
            .putExtra(SignInActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId)

    fun signOut(): Task<Void> {
        GoogleSignIn.signedInAccount = null
        return Tasks.forResult(null)
    }

    /** Revoking needs a signed-in account to revoke; without one it fails as SIGN_IN_REQUIRED (4). */
    fun revokeAccess(): Task<Void> {
        if (GoogleSignIn.signedInAccount == null) return Tasks.forException(ApiException(Status(4)))
        GoogleSignIn.signedInAccount = null
        return Tasks.forResult(null)
    }
}
