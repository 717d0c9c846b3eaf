/*
 * Routes wallet and match operations by sign-in state. Signed-in users go through the monetization
 * backend and the user data repository, while guests only update a balance stored locally through
 * GuestAccountManager. observeBalance follows auth changes and switches between the user's balance
 * stream and the guest one. When a server write fails, the write may be queued in
 * pendingServerOpDao under the same UUID that was sent to the server, so a later retry refers to
 * the same request.
 */
package com.welrario.gangugu.data.service

import android.content.Context
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.data.dao.PendingServerOpDao
import com.welrario.gangugu.data.entity.PendingServerOpEntity
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.repository.MatchResultData
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.model.MatchSettlementPayload
import com.welrario.gangugu.monetization.model.MonetizationBackendException
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest

@Singleton
class WalletServiceImpl @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val firebaseAuth: FirebaseAuth,
    private val userDataRepository: UserDataRepository,
    private val monetizationRepository: MonetizationRepository,
    private val pendingServerOpDao: PendingServerOpDao,
) : WalletService {

    /** Emits the signed-in user's uid (or null for guests) on every auth state change. */
    private val uidFlow: Flow<String?> = callbackFlow {
        // callbackFlow is cold, so each collector registers and later removes its own listener.
        val listener = FirebaseAuth.AuthStateListener { auth ->
            trySend(auth.currentUser?.uid)
        }
        firebaseAuth.addAuthStateListener(listener)
        // Sends the current uid right away so a collector starts with a value; repeated equal uids
        // are not filtered here.
        trySend(firebaseAuth.currentUser?.uid)
        // Suspends until the collector cancels, then unregisters the listener so it does not
        // outlive the collection.
        awaitClose {
            firebaseAuth.removeAuthStateListener(listener)
        }
    }

    override fun observeBalance(): Flow<Long> {
        // flatMapLatest cancels the previous inner flow on each uid change; for example, signing
        // out switches from the user's balance to the guest balance.
        return uidFlow.flatMapLatest { uid ->
            if (uid != null) {
                userDataRepository.observeBalance(uid)
            } else {
                GuestAccountManager.guestBalanceFlow(appContext)
            }
        }
    }

    override suspend fun isSignedIn(): Boolean {
        return firebaseAuth.currentUser != null
    }

    override suspend fun isPremium(): Boolean {
        val uid = firebaseAuth.currentUser?.uid ?: return false
        return try {
            // Reads only the first profile emission. A null profile compares unequal to GOLD, so
            // it gives false, and any exception is also mapped to false.
            userDataRepository.observeUserProfile(uid).first()?.accountType == AccountType.GOLD
        } catch (e: Exception) {
            false
        }
    }

    override suspend fun currentUserKey(): String {
        // ensureGuestId is called on every request that has no signed-in user, and the result is
        // prefixed with guest_.
        return firebaseAuth.currentUser?.uid
            ?: "guest_${GuestAccountManager.ensureGuestId(appContext)}"
    }

    override suspend fun updateBalance(reason: WalletChangeReason, amount: Long): Result<Long> {
        val uid = firebaseAuth.currentUser?.uid
        return if (uid != null) {
            // This id is sent to the server and also becomes the queued row id, which ties a retry
            // to the first attempt.
            val changeId = UUID.randomUUID().toString()
            val result = monetizationRepository.applyWalletChange(reason, amount, changeId)
            // Transient failures are queued for a later retry against the server.
            result.exceptionOrNull()?.let { error ->
                if (error.shouldQueueWalletChangeFailure()) {
                    pendingServerOpDao.enqueue(
                        PendingServerOpEntity(
                            id = changeId,
                            userId = uid,
                            opType = "WALLET_CHANGE",
                            payloadJson = JSONObject()
                                .put("reason", reason.name)
                                .put("amount", amount)
                                .toString(),
                        ),
                    )
                }
            }
            // The original failure is returned even when it was queued, so callers still see the
            // error.
            result
        } else {
            // runCatching turns an exception from the local guest balance update into
            // Result.failure.
            runCatching {
                GuestAccountManager.addGuestWalletBalance(appContext, amount)
            }
        }
    }

    private fun Throwable.shouldQueueWalletChangeFailure(): Boolean {
        // Any error that is not a MonetizationBackendException is queued. For a backend error,
        // status 503, 408 or 429 is queued, while 400 or 404 is not.
        val error = this as? MonetizationBackendException ?: return true
        return error.statusCode >= 500 || error.statusCode == 408 || error.statusCode == 429
    }

    @Suppress("TooGenericExceptionCaught")
    override suspend fun saveMatchResult(
        type: String,
        result: String,
        moves: Int,
        coinsChange: Long,
        opponent: String,
        botDifficulty: String?,
        boardCellCount: Int?,
    ): Result<Long> {
        val uid = firebaseAuth.currentUser?.uid
        return if (uid == null) {
            // Guests only get the coin change applied locally, and no match record is stored.
            runCatching {
                GuestAccountManager.addGuestWalletBalance(appContext, coinsChange)
            }
        } else {
            val matchId = UUID.randomUUID().toString()
            // boardCellCount is not part of the settlement payload; it is only kept in the local
            // record or the queued payload.
            val settlement = monetizationRepository.submitMatchResult(
                payload = MatchSettlementPayload(
                    type = type,
                    result = result,
                    moves = moves,
                    coinsChange = coinsChange,
                    opponent = opponent,
                    botDifficulty = botDifficulty,
                ),
                clientRequestId = matchId,
            )
            if (settlement.isSuccess) {
                val serverBalance = settlement.getOrThrow()
                // map swaps the repository's success value for serverBalance. If the local save
                // fails, that failure is returned even though the server already settled the
                // match.
                userDataRepository.saveMatchResult(
                    uid,
                    MatchResultData(
                        matchId = matchId,
                        type = type,
                        result = result,
                        moves = moves,
                        coinsChange = coinsChange,
                        opponent = opponent,
                        botDifficulty = botDifficulty,
                        boardCellCount = boardCellCount,
                        resolvedBalance = serverBalance,
                    ),
                ).map { serverBalance }
            } else {
                // Unlike updateBalance, this queues every settlement failure regardless of its
                // status code. Null optionals are written as JSONObject.NULL because put with a
                // null value would drop the key.
                pendingServerOpDao.enqueue(
                    PendingServerOpEntity(
                        id = matchId,
                        userId = uid,
                        opType = "MATCH_RESULT",
                        payloadJson = JSONObject()
                            .put("type", type)
                            .put("result", result)
                            .put("moves", moves)
                            .put("coinsChange", coinsChange)
                            .put("opponent", opponent)
                            .put("botDifficulty", botDifficulty ?: JSONObject.NULL)
                            .put("boardCellCount", boardCellCount ?: JSONObject.NULL)
                            .toString(),
                    ),
                )
                // exceptionOrNull is non-null here because isSuccess was false.
                Result.failure(settlement.exceptionOrNull()!!)
            }
        }
    }

}
