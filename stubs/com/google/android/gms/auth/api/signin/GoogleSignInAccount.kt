// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth; the
// served 20.7.0 client cannot reach Google's sign-in service here): the account a sign-in returns.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount internal constructor(
    val id: String,
    val email: String?,
    val displayName: String?,
    val idToken: String?,
)
