/*
 * Defines badge tiers, each with a win-streak threshold and coin bonus, looked up by exact streak
 * count.
 */
package com.welrario.gangugu.domain.streak

enum class StreakTier(val threshold: Int, val bonusCoins: Long) {
    TRIPLE_THREAT(3, 500),
    PENTAKILL(5, 1500),
    LEGENDARY(10, 5000);

    companion object {
        /**
         * Only an exact match unlocks a tier: streak 5 gives PENTAKILL, but 4 or 6 gives null.
         */
        fun forThreshold(streak: Int): StreakTier? = entries.find { it.threshold == streak }
    }
}
