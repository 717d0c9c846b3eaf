/*
 * Defines the wallet contract: a balance stream, reason-tagged balance updates, match-result
 * recording, and queries for premium status, sign-in state and the user key. Both writing calls
 * suspend and return a Result holding a Long.
 */
package com.welrario.gangugu.domain.economy

import kotlinx.coroutines.flow.Flow

interface WalletService {
    fun observeBalance(): Flow<Long>
    suspend fun updateBalance(
        reason: WalletChangeReason,
        amount: Long
    ): Result<Long>

    suspend fun saveMatchResult(
        type: String,
        result: String,
        moves: Int,
        coinsChange: Long,
        opponent: String = "",
        botDifficulty: String? = null,
        boardCellCount: Int? = null,
    ): Result<Long>

    suspend fun isPremium(): Boolean

    suspend fun isSignedIn(): Boolean

    suspend fun currentUserKey(): String
}
