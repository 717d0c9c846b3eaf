// Stand-in for the Firebase Auth service's account store (com.google.firebase:firebase-auth talks
// to Google's identity servers, which no registry here serves and no run may call): accounts live
// in memory for the life of the process. The game's server stand-ins use uidForIdToken to check
// the Bearer token the app sends.
package com.google.firebase.auth

import android.util.Base64
import android.util.Log
import java.security.MessageDigest
import java.security.SecureRandom

object AuthAccountStore {
    internal class Account(
        val uid: String,
        var email: String?,
        var displayName: String?,
        var googleId: String?,
    ) {
        var salt: ByteArray? = null
        var passwordHash: ByteArray? = null
    }

    private class IssuedToken(val uid: String, val expiresAtMs: Long)

    private const val TAG = "AuthAccountStore"

    /** A token lives an hour, as the service's ID tokens do; getIdToken(false) then issues another. */
    private const val TOKEN_LIFETIME_MS = 60L * 60L * 1000L

    private val random = SecureRandom()
    private val accounts = HashMap<String, Account>()
    private val tokens = HashMap<String, IssuedToken>()
    private val currentTokenOf = HashMap<String, String>()
    private val resetCodes = HashMap<String, String>()

    /** The uid whose currently issued, unexpired ID token this is, else null. */
    @Synchronized
    fun uidForIdToken(token: String): String? {
        val issued = tokens[token] ?: return null
        if (System.currentTimeMillis() >= issued.expiresAtMs) return null
        return issued.uid.takeIf { currentTokenOf[it] == token }
    }

    @Synchronized
    internal fun account(uid: String): Account? = accounts[uid]

    @Synchronized
    internal fun createEmailAccount(email: String, password: String): Account {
        if (byEmail(email) != null) {
            throw FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        }
        val account = Account(newUid(), email, null, null)
        setPassword(account, password)
        accounts[account.uid] = account
        return account
    }

    @Synchronized
    internal fun checkPassword(email: String, password: String): Account {
        val account = byEmail(email)
            ?: throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no account for this email address.")
        if (!passwordMatches(account, password)) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid.")
        }
        return account
    }

    /**
     * Signs a Google account in: the account already joined to it, else the account with its email
     * (which then gets Google joined), else a new one. The flag says whether it is new.
     */
    @Synchronized
    internal fun googleAccount(googleId: String, email: String?, name: String?): Pair<Account, Boolean> {
        accounts.values.firstOrNull { it.googleId == googleId }?.let { return it to false }
        email?.let(::byEmail)?.let { existing ->
            existing.googleId = googleId
            if (existing.displayName.isNullOrBlank()) existing.displayName = name
            return existing to false
        }
        val account = Account(newUid(), email, name, googleId)
        accounts[account.uid] = account
        return account to true
    }

    @Synchronized
    internal fun hasPassword(account: Account): Boolean = account.passwordHash != null

    @Synchronized
    internal fun changePassword(account: Account, password: String) = setPassword(account, password)

    @Synchronized
    internal fun changeEmail(account: Account, email: String) {
        val owner = byEmail(email)
        if (owner != null && owner !== account) {
            throw FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        }
        account.email = email
    }

    @Synchronized
    internal fun changeDisplayName(account: Account, name: String?) {
        account.displayName = name
    }

    /** The current token, or a fresh one when asked to refresh or when none is valid. */
    @Synchronized
    internal fun idToken(uid: String, forceRefresh: Boolean): String {
        val current = currentTokenOf[uid]
        if (!forceRefresh && current != null && uidForIdToken(current) == uid) return current
        current?.let(tokens::remove)
        val token = randomString(32)
        tokens[token] = IssuedToken(uid, System.currentTimeMillis() + TOKEN_LIFETIME_MS)
        currentTokenOf[uid] = token
        return token
    }

    /**
     * There is no mail service here, so the reset mail is written to the log; its code is what
     * confirmPasswordReset takes.
     */
    @Synchronized
    internal fun sendPasswordReset(email: String) {
        val account = byEmail(email)
            ?: throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no account for this email address.")
        val code = randomString(12)
        resetCodes[code] = account.uid
        Log.i(TAG, "Password reset mail to $email: code $code")
    }

    @Synchronized
    internal fun confirmPasswordReset(code: String, newPassword: String) {
        val account = resetCodes.remove(code)?.let(accounts::get)
            ?: throw FirebaseAuthException("ERROR_INVALID_ACTION_CODE", "The password reset code is invalid or has already been used.")
        setPassword(account, newPassword)
    }

    @Synchronized
    internal fun delete(account: Account) {
        accounts.remove(account.uid)
        currentTokenOf.remove(account.uid)?.let(tokens::remove)
        resetCodes.values.removeAll { it == account.uid }
    }

    private fun byEmail(email: String): Account? =
        accounts.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun setPassword(account: Account, password: String) {
        val salt = ByteArray(16).also(random::nextBytes)
        account.salt = salt
        account.passwordHash = hash(salt, password)
    }

    private fun passwordMatches(account: Account, password: String): Boolean {
        val salt = account.salt ?: return false
        return MessageDigest.isEqual(hash(salt, password), account.passwordHash)
    }

    private fun hash(salt: ByteArray, password: String): ByteArray =
        MessageDigest.getInstance("SHA-256").run {
            update(salt)
            digest(password.toByteArray(Charsets.UTF_8))
        }

    private fun newUid(): String {
        var uid: String
        do uid = randomString(21) while (accounts.containsKey(uid))
        return uid
    }

    private fun randomString(bytes: Int): String =
        Base64.encodeToString(
            ByteArray(bytes).also(random::nextBytes),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )
}
