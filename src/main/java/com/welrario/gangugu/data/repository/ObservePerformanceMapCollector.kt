/*
 * Maps each nullable performance row to a PerformanceData snapshot and forwards it downstream;
 * unlike the balance mapper, a missing row stays null instead of becoming zeros, so observers can
 * tell no record from an empty one.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.UserPerformanceEntity
import com.welrario.gangugu.domain.repository.PerformanceData
import kotlinx.coroutines.flow.FlowCollector

internal class ObservePerformanceMapCollector(
    private val collector: FlowCollector<PerformanceData?>
) : FlowCollector<UserPerformanceEntity?> {
    override suspend fun emit(value: UserPerformanceEntity?) {
        collector.emit(
            value?.let { perf ->
                PerformanceData(
                    totalMatches = perf.totalMatches,
                    wins = perf.wins,
                    losses = perf.losses,
                    bestStreak = perf.bestStreak,
                    bestWinMoves = perf.bestWinMoves,
                    bestWinRemainingMoves = perf.bestWinRemainingMoves,
                    currentStreak = perf.currentStreak,
                    worldRank = perf.worldRank,
                    botEasyMatches = perf.botEasyMatches,
                    botEasyWins = perf.botEasyWins,
                    botNormalMatches = perf.botNormalMatches,
                    botNormalWins = perf.botNormalWins,
                    botHardMatches = perf.botHardMatches,
                    botHardWins = perf.botHardWins
                )
            }
        )
    }
}
