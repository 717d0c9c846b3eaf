package com.welrario.gangugu.game.ai

import com.welrario.gangugu.data.dao.UserMoveDao
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Analyzes player behavior from click history to identify popular numbers and patterns
 */
@Singleton
class PlayerBehaviorAnalyzer @Inject constructor(
    private val userMoveDao: UserMoveDao
) {

    /**
     * Get weighted bias for numbers based on player click frequency
     */
    suspend fun getNumberWeights(
        gameMode: String = "quick_play",
        difficulty: String? = null
    ): Map<Int, Float> {
        return withContext(Dispatchers.IO) {
            val frequencies = if (difficulty != null) {
                userMoveDao.getNumberClickFrequencyByDifficulty(gameMode, difficulty)
            } else {
                userMoveDao.getNumberClickFrequency(gameMode)
            }

            // Each count is divided by the largest, so 20 and 5 clicks give 1.0 and 0.25. The
            // fallback of 1 only applies to an empty list, which yields an empty map.
            val maxFrequency = frequencies.maxOfOrNull { it.clickCount }?.toFloat() ?: 1f

            // Normalize frequencies to 0-1 weight range
            // Popular numbers get higher weights
            frequencies.associate { stat ->
                stat.clickedNumber to (stat.clickCount / maxFrequency).toFloat()
            }
        }
    }

    /**
     * Check if bot has enough history to use intelligence
     */
    suspend fun hasEnoughHistory(threshold: Int = 10): Boolean {
        return withContext(Dispatchers.IO) {
            // This counts moves from every mode, so history elsewhere can pass while this mode's
            // query returns nothing.
            userMoveDao.getTotalMoveCount() >= threshold
        }
    }
}
