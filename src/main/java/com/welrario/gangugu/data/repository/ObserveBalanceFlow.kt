/*
 * Turns a stream of nullable wallet rows into a stream of balances; each collect subscribes to the
 * source anew through ObserveBalanceMapCollector.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.UserWalletEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveBalanceFlow(
    private val source: Flow<UserWalletEntity?>
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(ObserveBalanceMapCollector(collector))
    }
}
