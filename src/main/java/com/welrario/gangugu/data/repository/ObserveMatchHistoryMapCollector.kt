/*
 * Converts each emitted list of match history rows to MatchHistoryItem values in the same order
 * and emits it as one list, empty lists included.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.MatchHistoryEntity
import com.welrario.gangugu.domain.repository.MatchHistoryItem
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveMatchHistoryMapCollector(
    private val collector: FlowCollector<List<MatchHistoryItem>>
) : FlowCollector<List<MatchHistoryEntity>> {
    override suspend fun emit(value: List<MatchHistoryEntity>) {
        collector.emit(
            value.map { history ->
                MatchHistoryItem(
                    history.matchId, history.type, history.result, history.moves,
                    history.coinsChange, history.timestamp, history.opponent
                )
            }
        )
    }
}
