// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth; the served
// 20.7.0 client cannot reach Google's sign-in service here): makes clients and reads the account
// that SignInActivity puts in its result.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    @Volatile
    internal var signedInAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(context, options)

    /** A result without an account is a sign-in the user left: SIGN_IN_CANCELLED (12501). */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(SignInActivity.EXTRA_ACCOUNT_ID)
            ?: return Tasks.forException(ApiException(Status(12501)))
        val account = GoogleSignInAccount(
            id,
            data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_EMAIL),
            data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_NAME),
            data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_ID_TOKEN),
        )
        signedInAccount = account
        return Tasks.forResult(account)
    }
}
