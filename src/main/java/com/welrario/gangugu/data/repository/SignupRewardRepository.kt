/*
 * Tracks and claims a one-time signup coin reward kept as the "signupReward" map on each user's
 * Firestore document. observeSignupRewardState follows auth changes and keeps at most one snapshot
 * listener, on the signed-in user's document, turning the reward map into SignupRewardState
 * values. claimSignupReward runs in three steps. A transaction reserves the claim with a request
 * id and start timestamp. MonetizationRepository then credits the coins. A final update marks the
 * reward claimed. Both paths read the map fields the same way and apply the same 24-hour freshness
 * check based on createdAt.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.model.UserDocument
import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.security.MessageDigest
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

@Singleton
class SignupRewardRepository @Inject constructor(
    private val auth: FirebaseAuth,
    private val firestore: FirebaseFirestore,
    private val monetizationRepository: MonetizationRepository
) {
    /**
     * Carries the amount and request id chosen inside the transaction so they can be used after it
     * commits.
     */
    private data class SignupRewardClaimAttempt(
        val amount: Long,
        val clientRequestId: String
    )

    private val users: CollectionReference get() = firestore.collection("users")

    /**
     * Emits a state at once on collection, then again for each auth change to a different uid and
     * for each document snapshot. Cancelling collection removes both the snapshot and auth
     * listeners.
     */
    fun observeSignupRewardState(): Flow<SignupRewardState> = callbackFlow {
        var stopCurrentUser: (() -> Unit)? = null
        var currentUid: String? = null
        var attached = false

        fun attachUser(nextUser: FirebaseUser?) {
            val nextUid = nextUser?.uid
            // The attached flag makes the very first call emit even when the uid is null. Later
            // calls for an unchanged uid are ignored, so the snapshot listener is not registered
            // twice.
            if (attached && nextUid == currentUid) return
            // Detaching the previous user's listener first keeps snapshots of a signed-out or
            // switched user from being sent.
            stopCurrentUser?.invoke()
            stopCurrentUser = null
            currentUid = nextUid
            attached = true

            if (nextUid == null) {
                trySend(SignupRewardState(false, false))
                return
            }

            trySend(SignupRewardState(true, true))
            val registration = users.document(nextUid)
                .addSnapshotListener { snapshot, error ->
                    if (error != null || snapshot == null) {
                        trySend(SignupRewardState(false, true))
                        return@addSnapshotListener
                    }

                    if (!snapshot.exists()) {
                        trySend(SignupRewardState(false, true))
                        return@addSnapshotListener
                    }

                    val reward = snapshot.get("signupReward") as? Map<*, *>
                    if (reward == null) {
                        trySend(SignupRewardState(false, true))
                        return@addSnapshotListener
                    }

                    // A missing amount falls back to UserDocument.SIGNUP_REWARD_COINS. A missing
                    // pending flag is taken as the inverse of claimed, so a map holding only
                    // claimed=false counts as pending.
                    val amount = (reward["amount"] as? Number)?.toLong() ?: UserDocument.SIGNUP_REWARD_COINS
                    val claimed = reward["claimed"] as? Boolean ?: false
                    val pending = reward["pending"] as? Boolean ?: !claimed
                    val isFresh = isFreshSignupReward(snapshot, reward)

                    // The amount is clamped at zero. The fourth argument is true only for a
                    // positive, pending, unclaimed, fresh reward. For example, amount 50 with
                    // claimed false, no pending key and createdAt two hours ago gives true.
                    trySend(
                        SignupRewardState(
                            false,
                            true,
                            amount.coerceAtLeast(0L),
                            amount > 0L && pending && !claimed && isFresh,
                            claimed
                        )
                    )
                }
            stopCurrentUser = { registration.remove() }
        }

        val authListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            attachUser(firebaseAuth.currentUser)
        }

        auth.addAuthStateListener(authListener)
        /**
         * The current user is also attached directly. If the auth listener later reports the same
         * uid, the attached/uid check makes that call a no-op.
         */
        attachUser(auth.currentUser)
        awaitClose {
            stopCurrentUser?.invoke()
            auth.removeAuthStateListener(authListener)
        }
    }

    /**
     * On success it returns the value MonetizationRepository reports. Any exception from the
     * transaction, the credit call or the final update is returned as a failure rather than
     * thrown.
     */
    suspend fun claimSignupReward(): Result<Long> {
        val user = auth.currentUser
            ?: return Result.failure(IllegalStateException("Sign in required to claim the signup reward."))
        val ref = users.document(user.uid)
        return try {
            val claimAttempt = firestore.runTransaction { txn ->
                val snap = txn.get(ref)
                if (!snap.exists()) throw IllegalStateException("Signup reward is not available for this account.")

                val reward = snap.get("signupReward") as? Map<*, *>
                    ?: throw IllegalStateException("Signup reward is not available for this account.")
                val amount = (reward["amount"] as? Number)?.toLong() ?: UserDocument.SIGNUP_REWARD_COINS
                val claimed = reward["claimed"] as? Boolean ?: false
                val pending = reward["pending"] as? Boolean ?: !claimed
                // These checks mirror the observer's rules, so a reward shown as claimable passes
                // them unless it has aged out meanwhile.
                if (claimed || !pending || amount <= 0L) {
                    throw IllegalStateException("Signup reward has already been claimed.")
                }
                if (!isFreshSignupReward(snap, reward)) {
                    throw IllegalStateException("Signup reward is not available for this account.")
                }

                // An existing id is reused, so a retry after an earlier reservation sends the same
                // id. Otherwise the id is derived from the uid alone, so it is the same on every
                // attempt.
                val clientRequestId = (reward["clientRequestId"] as? String)
                    ?.takeIf { it.isNotBlank() }
                    ?: signupRewardRequestId(user.uid)

                // The merge option leaves the document's other fields in place while the reward is
                // reserved as pending.
                txn.set(
                    ref,
                    mapOf(
                        "signupReward" to mapOf(
                            "amount" to amount,
                            "pending" to true,
                            "claimed" to false,
                            "clientRequestId" to clientRequestId,
                            "claimStartedAt" to FieldValue.serverTimestamp()
                        )
                    ),
                    SetOptions.merge()
                )

                SignupRewardClaimAttempt(amount, clientRequestId)
            }.await()

            // getOrThrow sends a failed credit to the catch block. The reservation stays pending
            // with its request id, so a later call reuses that id.
            val coins = monetizationRepository.claimSignupReward(
                claimAttempt.amount,
                claimAttempt.clientRequestId,
                mapOf("rewardType" to "signup_reward", "source" to "balance_screen")
            ).getOrThrow()

            // This runs outside the transaction, after the coins are credited.
            ref.update(
                mapOf(
                    "signupReward.amount" to claimAttempt.amount,
                    "signupReward.pending" to false,
                    "signupReward.claimed" to true,
                    "signupReward.clientRequestId" to claimAttempt.clientRequestId,
                    "signupReward.claimedAt" to FieldValue.serverTimestamp()
                )
            ).await()

            Result.success(coins)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Hex-encodes the 32-byte SHA-256 digest of the uid's UTF-8 bytes, giving 64 characters after
     * the prefix.
     */
    private fun signupRewardRequestId(uid: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(uid.toByteArray(Charsets.UTF_8))
        // Masking with 0xff maps negative bytes to 0..255, so each byte prints as exactly two hex
        // digits.
        val token = digest.joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
        return "signup_reward:$token"
    }

    /**
     * Uses the reward map's createdAt, then the document's, and returns false if neither converts.
     * Age must lie in 0..window inclusive, so future timestamps fail. For example, created 25
     * hours ago gives age 90,000,000, which is over 86,400,000, so the result is false.
     */
    private fun isFreshSignupReward(snap: DocumentSnapshot, reward: Map<*, *>): Boolean {
        val createdAt = reward["createdAt"]?.toEpochMillis()
            ?: snap["createdAt"]?.toEpochMillis()
            ?: return false
        val age = System.currentTimeMillis() - createdAt
        return age in 0..SIGNUP_REWARD_CLAIM_WINDOW_MS
    }

    /**
     * Numbers are taken as epoch milliseconds. Any other type yields null.
     */
    private fun Any?.toEpochMillis(): Long? {
        return when (this) {
            is Timestamp -> toDate().time
            is Date -> time
            is Number -> toLong()
            else -> null
        }
    }

    private companion object {
        /**
         * 86,400,000 ms, one day.
         */
        private const val SIGNUP_REWARD_CLAIM_WINDOW_MS = 24L * 60L * 60L * 1000L
    }
}
