/*
 * Forwards each wallet's balance downstream and emits 0 when the wallet is null, so observers
 * always receive a number.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.UserWalletEntity
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveBalanceMapCollector(
    private val collector: FlowCollector<Long>
) : FlowCollector<UserWalletEntity?> {
    override suspend fun emit(value: UserWalletEntity?) = collector.emit(value?.balance ?: 0L)
}
