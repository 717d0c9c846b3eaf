/*
 * Exposes match history rows as domain MatchHistoryItem lists; every collect subscribes to the
 * source and routes each list through ObserveMatchHistoryMapCollector.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.MatchHistoryEntity
import com.welrario.gangugu.domain.repository.MatchHistoryItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveMatchHistoryFlow(
    private val source: Flow<List<MatchHistoryEntity>>
) : Flow<List<MatchHistoryItem>> {
    override suspend fun collect(collector: FlowCollector<List<MatchHistoryItem>>) {
        source.collect(ObserveMatchHistoryMapCollector(collector))
    }
}
