/*
 * Exposes the wallet as a stream and as a one-shot read, plus transaction history.
 * processTransaction takes an amount, type and description and returns the resulting Transaction
 * in a Result.
 */
package com.welrario.gangugu.domain.repository

import com.welrario.gangugu.core.model.BabiWallet
import com.welrario.gangugu.core.model.Transaction
import com.welrario.gangugu.core.model.TransactionType
import kotlinx.coroutines.flow.Flow

interface CoinRepository {
    fun observeWallet(): Flow<BabiWallet>
    suspend fun getWallet(): Result<BabiWallet>
    suspend fun getTransactionHistory(): Result<List<Transaction>>
    suspend fun processTransaction(
        amount: Long,
        type: TransactionType,
        description: String
    ): Result<Transaction>
}
