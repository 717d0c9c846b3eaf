// Part of the Google Sign-In stand-in (play-services-auth; the served 20.7.0 client cannot reach
// Google's sign-in service here): issues the ID tokens SignInActivity hands out and lets the
// Firebase Auth stand-in check them. Tokens are signed with a key that lives only in this process.
package com.google.android.gms.auth.api.signin

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object GoogleIdTokens {
    class Claims(val id: String, val email: String?, val displayName: String?)

    /** An hour, as Google's ID tokens last. */
    private const val LIFETIME_MS = 60L * 60L * 1000L
    private const val FLAGS = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

    private val random = SecureRandom()
    private val key = ByteArray(32).also(random::nextBytes)
    private val accountIds = HashMap<String, String>()

    /** Each Google account (known by its email) keeps one numeric id, as Google's accounts do. */
    @Synchronized
    fun accountId(email: String): String = accountIds.getOrPut(email.trim().lowercase()) {
        (1..21).joinToString("") { random.nextInt(10).toString() }
    }

    fun issue(id: String, email: String?, displayName: String?, audience: String): String {
        val expiresAt = System.currentTimeMillis() + LIFETIME_MS
        val payload = listOf(id, email.orEmpty(), displayName.orEmpty(), audience, expiresAt.toString())
            .joinToString("\n") { Base64.encodeToString(it.toByteArray(Charsets.UTF_8), FLAGS) }
        val body = Base64.encodeToString(payload.toByteArray(Charsets.UTF_8), FLAGS)
        return body + "." + Base64.encodeToString(sign(body), FLAGS)
    }

    /** The claims of a token this process signed and that has not expired, else null. */
    fun verify(token: String): Claims? {
        val body = token.substringBefore('.', "")
        val signature = runCatching { Base64.decode(token.substringAfter('.', ""), FLAGS) }.getOrNull()
        if (body.isEmpty() || signature == null || !MessageDigest.isEqual(sign(body), signature)) return null
        val fields = String(Base64.decode(body, FLAGS), Charsets.UTF_8).split("\n")
            .map { String(Base64.decode(it, FLAGS), Charsets.UTF_8) }
        if (fields.size != 5 || (fields[4].toLongOrNull() ?: 0L) <= System.currentTimeMillis()) return null
        return Claims(fields[0], fields[1].ifEmpty { null }, fields[2].ifEmpty { null })
    }

    private fun sign(body: String): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(body.toByteArray(Charsets.UTF_8))
        }
}
