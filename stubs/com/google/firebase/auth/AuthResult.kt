// Stand-in for the result classes of Firebase Auth (com.google.firebase:firebase-auth: AuthResult,
// AdditionalUserInfo, GetTokenResult, UserProfileChangeRequest), which no registry here serves.
package com.google.firebase.auth

class AuthResult internal constructor(
    val user: FirebaseUser?,
    val additionalUserInfo: AdditionalUserInfo?,
)

class AdditionalUserInfo internal constructor(val isNewUser: Boolean)

class GetTokenResult internal constructor(val token: String?)

class UserProfileChangeRequest private constructor(val displayName: String?) {
    class Builder {
        private var displayName: String? = null

        fun setDisplayName(displayName: String?): Builder = apply { this.displayName = displayName }

        fun build(): UserProfileChangeRequest = UserProfileChangeRequest(displayName)
    }
}
