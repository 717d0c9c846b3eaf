/*
 * Adapts a flow of nullable triples into a flow of PerformanceData, mapping each value as it
 * arrives. A null triple is passed on as null. Otherwise the first, second and third slots become
 * best characters per minute, all-time streak and total matches played.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.domain.repository.PerformanceData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PerformanceDataFlow(private val source: Flow<Triple<Int?, Int?, Int?>?>) :
    Flow<PerformanceData?> {
    override suspend fun collect(collector: FlowCollector<PerformanceData?>) {
        source.collect { value ->
            val latest = value
            collector.emit(
                latest?.let {
                    PerformanceData(
                        bestCharactersInMinute = it.first,
                        streakAllTime = it.second,
                        totalMatchesPlayed = it.third
                    )
                }
            )
        }
    }
}
