// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth; the
// served 20.7.0 client cannot reach Google's sign-in service here): what the sign-in should ask for.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(
    internal val requestEmail: Boolean,
    internal val serverClientId: String?,
) {
    class Builder(options: GoogleSignInOptions) {
        private var requestEmail = options.requestEmail
        private var serverClientId = options.serverClientId

        fun requestEmail(): Builder = apply { requestEmail = true }

        /** The ID token is issued for this client id, which names the server that checks it. */
        fun requestIdToken(serverClientId: String): Builder = apply { this.serverClientId = serverClientId }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(requestEmail, serverClientId)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(requestEmail = false, serverClientId = null)
    }
}
