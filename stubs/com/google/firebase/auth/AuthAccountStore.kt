// Stand-in for the Firebase Auth account store: which ID token belongs to which user, so the
// stand-in servers can check a request's Bearer token. A placeholder until the Auth stand-in lands.
package com.google.firebase.auth

import java.util.concurrent.ConcurrentHashMap

object AuthAccountStore {
    private val uidsByIdToken = ConcurrentHashMap<String, String>()

    fun registerIdToken(token: String, uid: String) {
        uidsByIdToken[token] = uid
    }

    fun uidForIdToken(token: String): String? = uidsByIdToken[token]
}
