/*
 * Wraps the monetization backend calls behind sign-in checks: payment options, orders and their
 * verification, wallet changes, match settlement, reward claims and world ranking. Most calls
 * first run ensureRemoteUserReady. It syncs the remote balance and, when the backend answers 404,
 * creates the backend user from the locally stored wallet and account type. Every public method
 * returns a Result, and backend exceptions inside runCatching become failures. Each returned
 * snapshot or reward claim is written back to the user data repository as a coin balance plus a
 * GOLD or FREE account type.
 */
package com.welrario.gangugu.monetization.data

import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.monetization.model.GatewayPaymentResult
import com.welrario.gangugu.monetization.model.MatchSettlementPayload
import com.welrario.gangugu.monetization.model.MonetizationBackendException
import com.welrario.gangugu.monetization.model.MonetizationSnapshot
import com.welrario.gangugu.monetization.model.PaymentCountryHints
import com.welrario.gangugu.monetization.model.PaymentMethod
import com.welrario.gangugu.monetization.model.PaymentOptionsSnapshot
import com.welrario.gangugu.monetization.model.PaymentOrder
import com.welrario.gangugu.monetization.model.PaymentProductType
import com.welrario.gangugu.monetization.model.RewardClaimResult
import com.welrario.gangugu.monetization.model.WorldRankingSnapshot
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.first
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MonetizationRepository @Inject constructor(
    private val apiClient: MonetizationApiClient,
    private val firebaseAuth: FirebaseAuth,
    private val userDataRepository: UserDataRepository,
    private val paymentCountryHintsProvider: PaymentCountryHintsProvider,
) {
    suspend fun fetchPaymentOptions(countryHints: PaymentCountryHints?): Result<PaymentOptionsSnapshot> {
        // A signed-out caller gets a failure here, while syncRemoteState and getWorldRanking
        // instead return a successful null.
        if (firebaseAuth.currentUser?.uid == null) {
            return Result.failure(IllegalStateException("Sign in required for monetization."))
        }

        return runCatching {
            ensureRemoteUserReady()
            apiClient.getPaymentOptions(
                distribution = "direct",
                countryHints = countryHints ?: PaymentCountryHints(),
            )
        }
    }

    /**
     * There are several outcomes. With no signed-in user, or a 404 without allowBootstrap, the
     * result is success(null). With a 404 and allowBootstrap, the snapshot comes from
     * bootstrapLegacyState. A 403 with BOOTSTRAP_DISABLED during bootstrap also gives
     * success(null). Any other error becomes a failure.
     */
    suspend fun syncRemoteState(allowBootstrap: Boolean = false): Result<MonetizationSnapshot?> {
        val uid = firebaseAuth.currentUser?.uid ?: return Result.success(null)
        return runCatching {
            val snapshot = try {
                apiClient.getUserBalance()
            } catch (exception: MonetizationBackendException) {
                when {
                    exception.statusCode == 404 && allowBootstrap -> {
                        try {
                            bootstrapLegacyState(uid)
                        } catch (bootstrapException: MonetizationBackendException) {
                            if (bootstrapException.statusCode == 403 && bootstrapException.errorCode == "BOOTSTRAP_DISABLED") {
                                // runCatching is inline, so this return leaves syncRemoteState
                                // itself, and applySnapshot is skipped.
                                return Result.success(null)
                            }
                            throw bootstrapException
                        }
                    }
                    exception.statusCode == 404 -> return Result.success(null)
                    else -> throw exception
                }
            }
            // The snapshot is persisted whether it came from the balance call or from
            // bootstrapping.
            applySnapshot(uid, snapshot)
            snapshot
        }
    }

    suspend fun createOrder(
        paymentMethod: PaymentMethod,
        productType: PaymentProductType,
        coinsAmount: Int?,
        premiumPlan: String?,
        clientRequestId: String,
    ): Result<PaymentOrder> {
        return runCatching {
            ensureRemoteUserReady()
            // The distribution string is fixed to the same value that fetchPaymentOptions sends.
            apiClient.createOrder(
                paymentMethod = paymentMethod,
                productType = productType,
                coinsAmount = coinsAmount,
                premiumPlan = premiumPlan,
                distribution = "direct",
                countryHints = paymentCountryHintsProvider.resolve(),
                clientRequestId = clientRequestId,
            )
        }
    }

    suspend fun verifyOrder(
        order: PaymentOrder,
        gatewayResult: GatewayPaymentResult,
        clientRequestId: String?,
    ): Result<MonetizationSnapshot> {
        val uid = firebaseAuth.currentUser?.uid
            ?: return Result.failure(IllegalStateException("Sign in required for purchase verification."))

        return runCatching {
            ensureRemoteUserReady()
            // The payment method sent for verification comes from the gateway result, not from the
            // order; only orderId is taken from the order.
            val snapshot = apiClient.verifyPayment(
                orderId = order.orderId,
                paymentMethod = gatewayResult.paymentMethod,
                transactionId = gatewayResult.transactionId,
                receipt = gatewayResult.receipt,
                clientRequestId = clientRequestId,
            )
            // The local write happens only after the backend has verified the payment, so a
            // rejected verification leaves local state unchanged.
            applySnapshot(uid, snapshot)
            snapshot
        }
    }

    suspend fun applyWalletChange(
        reason: WalletChangeReason,
        amount: Long,
        clientRequestId: String,
        metadata: Map<String, Any> = emptyMap(),
    ): Result<Long> {
        val uid = firebaseAuth.currentUser?.uid
            ?: return Result.failure(IllegalStateException("Sign in required for synchronized wallet changes."))

        return runCatching {
            ensureRemoteUserReady()
            val snapshot = apiClient.applyWalletChange(
                reason = reason,
                amount = amount,
                metadata = metadata,
                clientRequestId = clientRequestId,
            )
            applySnapshot(uid, snapshot)
            // Callers receive only the new coin balance, although the whole snapshot, premium
            // status included, has already been stored.
            snapshot.coinBalance
        }
    }

    suspend fun submitMatchResult(
        payload: MatchSettlementPayload,
        clientRequestId: String,
    ): Result<Long> {
        val uid = firebaseAuth.currentUser?.uid
            ?: return Result.failure(IllegalStateException("Sign in required for synchronized match settlement."))

        return runCatching {
            ensureRemoteUserReady()
            val snapshot = apiClient.submitMatchResult(
                payload = payload,
                clientRequestId = clientRequestId,
            )
            applySnapshot(uid, snapshot)
            // As in applyWalletChange, the backend snapshot is the source of truth, and the local
            // balance is overwritten rather than adjusted by a delta.
            snapshot.coinBalance
        }
    }

    suspend fun claimSignupReward(
        amount: Long,
        clientRequestId: String,
        metadata: Map<String, Any> = emptyMap(),
    ): Result<Long> {
        val uid = firebaseAuth.currentUser?.uid
            ?: return Result.failure(IllegalStateException("Sign in required to claim signup reward."))

        return runCatching {
            ensureRemoteUserReady()
            val snapshot = apiClient.claimSignupReward(
                amount = amount,
                clientRequestId = clientRequestId,
                metadata = metadata,
            )
            applySnapshot(uid, snapshot)
            snapshot.coinBalance
        }
    }

    suspend fun claimDailyLoginReward(
        clientRequestId: String,
        metadata: Map<String, Any> = emptyMap(),
    ): Result<RewardClaimResult> {
        val uid = firebaseAuth.currentUser?.uid
            ?: return Result.failure(IllegalStateException("Sign in required to claim daily login reward."))

        return runCatching {
            ensureRemoteUserReady()
            val result = apiClient.claimDailyLoginReward(
                clientRequestId = clientRequestId,
                metadata = metadata,
            )
            // Reward claims go through applyRewardClaim instead of applySnapshot, so a non-premium
            // claim result cannot downgrade the stored account type.
            applyRewardClaim(uid, result)
            result
        }
    }

    suspend fun claimDailyWheelReward(
        clientRequestId: String,
        metadata: Map<String, Any> = emptyMap(),
    ): Result<RewardClaimResult> {
        val uid = firebaseAuth.currentUser?.uid
            ?: return Result.failure(IllegalStateException("Sign in required to claim daily wheel reward."))

        return runCatching {
            ensureRemoteUserReady()
            val result = apiClient.claimDailyWheelReward(
                clientRequestId = clientRequestId,
                metadata = metadata,
            )
            applyRewardClaim(uid, result)
            result
        }
    }

    suspend fun getWorldRanking(): Result<WorldRankingSnapshot?> {
        // Ranking is read-only, so it skips ensureRemoteUserReady and never triggers a bootstrap.
        if (firebaseAuth.currentUser?.uid == null) return Result.success(null)

        return runCatching {
            apiClient.getWorldRanking()
        }
    }

    // Falls back to a bootstrapping sync when the plain sync yields no snapshot.
    private suspend fun ensureRemoteUserReady() {
        // getOrNull is null for both a success(null) and a failure, so either case leads to a
        // second sync that may bootstrap. getOrThrow rethrows only a failure, and the caller's
        // runCatching catches it. A second success(null), such as a disabled bootstrap, lets the
        // caller go on.
        if (syncRemoteState().getOrNull() != null) return
        syncRemoteState(allowBootstrap = true).getOrThrow()
    }

    private suspend fun bootstrapLegacyState(uid: String): MonetizationSnapshot {
        // The profile is pulled from the cloud first, so the observed profile reflects stored data
        // rather than only what is on the device.
        userDataRepository.syncFromCloud(uid)
        val profile = userDataRepository.observeUserProfile(uid).first()
        // A missing profile bootstraps with 0 coins and no premium. For example, wallet 250 with
        // accountType GOLD sends bootstrapUser(250, true).
        val legacyCoins = profile?.wallet ?: 0L
        val premiumStatus = profile?.accountType == AccountType.GOLD
        return apiClient.bootstrapUser(
            legacyBalance = legacyCoins,
            legacyPremiumStatus = premiumStatus,
        )
    }

    private suspend fun applySnapshot(uid: String, snapshot: MonetizationSnapshot) {
        // Premium maps only to GOLD, and anything else is written as FREE, so a snapshot with
        // premiumStatus false downgrades a GOLD account.
        val accountType = if (snapshot.premiumStatus) AccountType.GOLD else AccountType.FREE
        userDataRepository.upsertMonetizationState(
            uid = uid,
            balance = snapshot.coinBalance,
            accountType = accountType,
        ).getOrThrow()
    }

    private suspend fun applyRewardClaim(uid: String, result: RewardClaimResult) {
        val currentProfile = userDataRepository.observeUserProfile(uid).first()
        // A premium result forces GOLD. Otherwise the current local type is kept, or FREE when
        // there is no profile. For example, premiumStatus false with a stored GOLD profile stays
        // GOLD.
        val accountType = when {
            result.premiumStatus -> AccountType.GOLD
            else -> currentProfile?.accountType ?: AccountType.FREE
        }
        // The balance always comes from the claim result, so the local wallet matches the backend
        // after the reward.
        userDataRepository.upsertMonetizationState(
            uid = uid,
            balance = result.coinBalance,
            accountType = accountType,
        ).getOrThrow()
    }
}
