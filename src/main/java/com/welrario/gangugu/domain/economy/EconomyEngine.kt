package com.welrario.gangugu.domain.economy

import kotlin.math.pow
import kotlin.math.sqrt

object EconomyEngine {

    /**
     * Gyors meccseknél: 2.5-ös cap-et tartunk.
     * 1 = nincs bónusz (streak < 2), afölött kb. 15%/streak.
     */
    fun quickMatchWinMultiplier(streak: Int): Double {
        if (streak < 2) return 1.0
        // With streak 2 the result is 1.3, and with streak 4 it is 1.6. The 2.5 cap is reached at
        // streak 10 and holds beyond it.
        return (1.0 + (streak * 0.15)).coerceAtMost(2.5)
    }

    /**
     * Sima 1. hely szorzó.
     */
    fun multiplayerWinnerMultiplier(playerCount: Int): Double = 1.4 + (playerCount * 0.05)

    /**
     * Normalizálatlan rang szorzó: a nyerő szorzó helyezésenként 0.4-szeresére csökken.
     */
    fun multiplayerRankMultiplierRaw(rank: Int, playerCount: Int): Double {
        // Rank 1 gets the full winner multiplier, rank 2 gets 0.4x of it, and rank 3 gets 0.16x.
        return multiplayerWinnerMultiplier(playerCount) * 0.4.pow(rank - 1)
    }

    fun multiplayerRankMultiplier(rank: Int, playerCount: Int): Double {
        // With no players there is nothing to normalize, and dividing by the sum would be
        // meaningless.
        if (playerCount <= 0) return 0.0

        var sumRaw = 0.0
        for (i in 1..playerCount) {
            sumRaw += multiplayerRankMultiplierRaw(i, playerCount)
        }
        if (sumRaw <= 0.0) return 0.0

        // normalize so that all ranks together sum to 0.65 * playerCount
        val desiredSum = 0.65 * playerCount
        val rawRank = multiplayerRankMultiplierRaw(rank, playerCount)
        // The winner factor cancels out here, so only the 0.4^(rank-1) shape matters. For 2
        // players the raw values are 1.5 and 0.6, which sum to 2.1. The target is 1.3, giving
        // about 0.929 for rank 1 and 0.371 for rank 2.
        return rawRank * (desiredSum / sumRaw)
    }

    /**
     * Többjátékos 1. helyes győzelmi sorozat: sqrt szerint nő, 1.5-ös cap.
     */
    fun multiplayerWinStreakMultiplier(firstPlaceStreak: Int): Double {
        if (firstPlaceStreak < 2) return 1.0
        // With streak 4 the result is 1.24. The 1.5 cap is reached from streak 18 onward.
        return (1.0 + 0.12 * sqrt(firstPlaceStreak.toDouble())).coerceAtMost(1.5)
    }

    /**
     * Több vereség után kis buffer (puha szabály).
     */
    fun multiplayerLossSoftenerMultiplier(lossStreak: Int): Double {
        return when {
            lossStreak >= 8 -> 1.4
            lossStreak >= 5 -> 1.25
            lossStreak >= 3 -> 1.1
            else -> 1.0
        }
    }

    /**
     * Tét-alapú közvetlen jutalom a helyezés szerint.
     */
    fun multiplayerBaseEarned(bet: Int, playerCount: Int, rank: Int): Double {
        if (playerCount <= 0 || rank <= 0) return 0.0
        // With bet 100, 4 players and rank 2, the reward is 100 * 1.6 * 0.4 = 64.
        return bet.toDouble() * multiplayerWinnerMultiplier(playerCount) * (0.4.pow((rank - 1).coerceAtLeast(0)))
    }
}
