package com.welrario.gangugu.data.service

import android.util.Log

import com.welrario.gangugu.data.dao.PendingServerOpDao
import com.welrario.gangugu.data.entity.PendingServerOpEntity
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.data.health.ApiHealthState
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.repository.MatchResultData
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.model.MatchSettlementPayload
import com.google.firebase.auth.FirebaseAuth

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

import org.json.JSONObject

/**
 * Replays [PendingServerOpEntity] rows against the backend when
 * [ApiHealthRepository] reports the backend is reachable. Watches the health-state
 * stream for a transition into Healthy so the queue drains automatically as soon
 * as the server comes back.
 *
 * Also exposes [replayNow] for callers that just queued a new op and want to
 * kick off a drain in a launched coroutine.
 */
@Singleton
class PendingServerOpReplayer @Inject constructor(
    private val dao: PendingServerOpDao,
    private val monetizationRepository: MonetizationRepository,
    private val userDataRepository: UserDataRepository,
    private val apiHealthRepository: ApiHealthRepository,
    private val firebaseAuth: FirebaseAuth,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the health watcher or other drains.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val drainMutex = Mutex()
    private var watchJob: Job? = null
    /**
     * Starting from Unknown means the first Healthy emission counts as a transition and triggers a
     * drain.
     */
    private var lastObservedHealth: ApiHealthState = ApiHealthState.Unknown

    /**
     * Starts watching the health state. Idempotent.
     */
    fun start() {
        if (watchJob?.isActive == true) return
        watchJob = scope.launch {
            apiHealthRepository.state.collect { state ->
                val previous = lastObservedHealth
                lastObservedHealth = state
                // Only drain on a transition into Healthy, not on every steady
                // Healthy emission.
                if (state is ApiHealthState.Healthy && previous !is ApiHealthState.Healthy) {
                    drainOnce()
                }
            }
        }
    }

    /** Attempts a drain right now. Use after queueing a new op. */
    fun replayNow() {
        scope.launch { drainOnce() }
    }

    private suspend fun drainOnce() {
        // Single-flight: if a drain is already running, skip rather than run a
        // second one alongside it.
        if (!drainMutex.tryLock()) return
        try {
            val uid = firebaseAuth.currentUser?.uid ?: return
            val pending = dao.pendingFor(uid)
            if (pending.isEmpty()) return

            Log.d(TAG, "Draining ${pending.size} pending ops for uid=$uid")

            for (op in pending) {
                // Re-check: the Firebase user could have changed mid-drain.
                if (firebaseAuth.currentUser?.uid != op.userId) {
                    Log.d(TAG, "Skipping op ${op.id}: signed-in user changed.")
                    // Breaking leaves this op and all later ones in the queue for a later drain.
                    break
                }
                var stopDrain = false
                val result = runCatching { runOp(op) }
                result.fold(
                    onSuccess = { success ->
                        if (success) {
                            dao.delete(op.id)
                        } else {
                            // Soft failure: record the attempt and stop the drain
                            // for this batch.
                            recordAttempt(op, errorMessage = "soft_failure")
                            stopDrain = true
                        }
                    },
                    onFailure = { e ->
                        recordAttempt(op, errorMessage = e.message ?: e.javaClass.simpleName)
                        Log.w(TAG, "Replay of ${op.id} failed (attempt ${op.attempts + 1}): ${e.message}")
                        // A single failure aborts the drain.
                        return
                    },
                )
                if (stopDrain) break
            }
        } finally {
            drainMutex.unlock()
        }
    }

    private suspend fun recordAttempt(op: PendingServerOpEntity, errorMessage: String?) {
        val nextAttempts = op.attempts + 1
        // With MAX_ATTEMPTS = 10, a row whose stored attempts is 9 is deleted on this failure, so
        // the tenth failed replay drops it.
        if (nextAttempts >= MAX_ATTEMPTS) {
            Log.w(TAG, "Giving up on ${op.id} after $nextAttempts attempts (last error: ${errorMessage ?: "unknown"}). Dropping from queue.")
            dao.delete(op.id)
            return
        }
        dao.markAttempt(op.id, System.currentTimeMillis(), errorMessage)
    }

    private suspend fun runOp(op: PendingServerOpEntity): Boolean {
        return when (op.opType) {
            "MATCH_RESULT" -> replayMatchResult(op)
            "WALLET_CHANGE" -> replayWalletChange(op)
            else -> {
                Log.w(TAG, "Dropping op ${op.id} with unknown opType=${op.opType}")
                // Returning true makes drainOnce delete the row, so an unknown opType is never
                // retried.
                true
            }
        }
    }

    private suspend fun replayMatchResult(op: PendingServerOpEntity): Boolean {
        // A malformed payload throws here and counts as a failed attempt until the row is dropped.
        val json = JSONObject(op.payloadJson)
        val payload = MatchSettlementPayload(
            type = json.optString("type"),
            result = json.optString("result"),
            moves = json.optInt("moves"),
            coinsChange = json.optLong("coinsChange"),
            opponent = json.optString("opponent", ""),
            // org.json reads a stored JSON null as the string "null", so null is checked first.
            botDifficulty = if (json.isNull("botDifficulty")) null else json.optString("botDifficulty").ifBlank { null },
        )
        // Optional boardCellCount; absent or null in the payload yields null.
        val boardCellCount: Int? = if (json.has("boardCellCount") && !json.isNull("boardCellCount")) {
            json.optInt("boardCellCount")
        } else null

        // op.id is the idempotency key, so every retry of this row sends the same key.
        val submit = monetizationRepository.submitMatchResult(payload, op.id)
        val newBalance = submit.getOrThrow()

        // Mirror the result into the local match history.
        val saveResult = userDataRepository.saveMatchResult(
            uid = op.userId,
            result = MatchResultData(
                matchId = op.id,
                type = payload.type,
                result = payload.result,
                moves = payload.moves,
                coinsChange = payload.coinsChange,
                opponent = payload.opponent,
                botDifficulty = payload.botDifficulty,
                boardCellCount = boardCellCount,
                resolvedBalance = newBalance,
            ),
        )
        // A local write failure is only logged; the op still counts as done and its row is
        // deleted.
        saveResult.exceptionOrNull()?.let { e ->
            Log.w(TAG, "Replay of ${op.id} succeeded server-side but local match-history write failed: ${e.message}")
        }
        return true
    }

    private suspend fun replayWalletChange(op: PendingServerOpEntity): Boolean {
        val json = JSONObject(op.payloadJson)
        val reason = runCatching {
            WalletChangeReason.valueOf(json.optString("reason"))
        }.getOrElse {
            Log.w(TAG, "Dropping op ${op.id}: unknown reason=${json.optString("reason")}")
            // An unparseable reason returns true, so the row is deleted rather than retried.
            return true
        }
        // Only zero or negative amounts reach the server; a positive amount returns true, so the
        // row is deleted without ever being sent.
        val amount = json.optLong("amount")
        if (amount > 0L) {
            Log.w(TAG, "Dropping op ${op.id}: positive wallet grants require trusted backend issuance.")
            return true
        }
        // op.id is the idempotency key here too, so retries of this row send the same key.
        val result = monetizationRepository.applyWalletChange(reason, amount, clientRequestId = op.id)
        result.getOrThrow()
        return true
    }

    companion object {
        private const val TAG = "PendingOpReplayer"
        // Failed attempts tolerated before an op is dropped from the queue.
        private const val MAX_ATTEMPTS = 10
    }
}
