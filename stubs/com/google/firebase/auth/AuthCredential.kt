// Stand-in for the credential classes of Firebase Auth (com.google.firebase:firebase-auth:
// AuthCredential, EmailAuthProvider, GoogleAuthProvider), which no registry here serves.
package com.google.firebase.auth

sealed class AuthCredential {
    internal class Email(val email: String, val password: String) : AuthCredential()

    /** The ID token comes from the Google Sign-In stand-in, which alone can vouch for it. */
    internal class Google(val idToken: String) : AuthCredential()
}

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = AuthCredential.Email(email, password)
}

object GoogleAuthProvider {
    /** Only the ID token is checked; the access token is not used by the stand-in. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential.Google(idToken.orEmpty())
}
