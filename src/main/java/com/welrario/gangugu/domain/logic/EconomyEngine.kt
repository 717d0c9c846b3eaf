package com.welrario.gangugu.domain.logic

import kotlin.math.pow

object EconomyEngine {

    // Calculate Entry Fee: BaseFee * ((GridSize / 5) ^ 1.2) * ModeMultiplier
    fun calculateEntryFee(gridSize: Int, modeMultiplier: Double, baseFee: Int = 100): Int {
        // With gridSize 10, mode 1.0 and baseFee 100, the fee is 100 * 2^1.2 ≈ 229.7. It is
        // truncated to 229.
        return (baseFee * (gridSize / 5.0).pow(1.2) * modeMultiplier).toInt()
    }

    // Apply Streak Multiplier: 1 + (0.12 * Streak), capped at 10
    fun calculateStreakMultiplier(streak: Int): Double {
        // Streak 10 gives 2.2, and any higher streak gives the same value.
        val cappedStreak = streak.coerceAtMost(10)
        return 1.0 + (0.12 * cappedStreak)
    }

    //decide reward for position. rank 1 (60%), rank 2 (25%), rank 3 (10%)
    fun getRewardForRank(totalPool: Int, rank: Int): Int {
        // Ranks 1 to 3 share 95% of the pool. Each share is truncated, so a pool of 99 pays 59, 24
        // and 9.
        return when (rank) {
            1 -> (totalPool * 0.60).toInt()
            2 -> (totalPool * 0.25).toInt()
            3 -> (totalPool * 0.10).toInt()
            else -> 0
        }
    }
}
