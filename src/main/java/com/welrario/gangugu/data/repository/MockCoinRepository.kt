/*
 * Keeps an in-memory wallet for the fixed id "local_player", starting at a balance of 5000, behind
 * the coin repository interface. Each transaction waits briefly, adds its amount to the balance
 * and publishes the new wallet through a StateFlow, so observers see every change. History is
 * always returned empty.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.core.model.BabiWallet
import com.welrario.gangugu.core.model.Transaction
import com.welrario.gangugu.core.model.TransactionType
import com.welrario.gangugu.domain.repository.CoinRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class MockCoinRepository @Inject constructor() : CoinRepository {
    private val _wallet = MutableStateFlow(BabiWallet("local_player", 5000L))
    
    override suspend fun getWallet(): Result<BabiWallet> = Result.success(_wallet.value)
    override fun observeWallet(): Flow<BabiWallet> = _wallet.asStateFlow()
    
    override suspend fun processTransaction(amount: Long, type: TransactionType, description: String): Result<Transaction> {
        delay(300)
        // The amount is added as given whatever the type, so a debit must arrive negative; for
        // example 5000 + (-1200) leaves 4800.
        val newBalance = _wallet.value.balance + amount
        _wallet.value = _wallet.value.copy(balance = newBalance)
        return Result.success(Transaction(userId = "local_player", amount = amount, type = type, description = description))
    }
    
    override suspend fun getTransactionHistory(): Result<List<Transaction>> = Result.success(emptyList())
}
