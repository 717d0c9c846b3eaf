/*
 * Holds the bot's tuning constants in nested objects: one weight set per difficulty, step tables
 * that reward being fewer steps from completing a line, fixed leaf weights, search limits and a
 * win score. Every value is a plain constant. The lookup functions map a GanguBotDifficulty to a
 * weight set or multiplier through when branches with no else, so adding a difficulty needs a new
 * branch in each one.
 */
package com.welrario.gangugu.game.ai

object BotConfig {

    data class ScoreWeights(
        val lineGain: Int,
        val fork: Int,
        val nearComplete: Int,
        val center: Int,
        val intersection: Int,
        val baseAggression: Float
    )

    /**
     * Weights rise from EASY to HARD in every field, e.g. lineGain 2000, 2700, 7000 and
     * baseAggression 0.8, 1.05, 1.65.
     */
    object Score {
        val EASY = ScoreWeights(
            lineGain = 2000,
            fork = 900,
            nearComplete = 350,
            center = 140,
            intersection = 150,
            baseAggression = 0.8f
        )

        val NORMAL = ScoreWeights(
            lineGain = 2700,
            fork = 1500,
            nearComplete = 550,
            center = 170,
            intersection = 260,
            baseAggression = 1.05f
        )

        val HARD = ScoreWeights(
            lineGain = 7000,
            fork = 2800,
            nearComplete = 1200,
            center = 180,
            intersection = 350,
            baseAggression = 1.65f
        )

        /**
         * Because this when has no else, a new enum entry fails to compile until it is mapped
         * here.
         */
        fun forDifficulty(d: GanguBotDifficulty): ScoreWeights = when (d) {
            GanguBotDifficulty.EASY -> EASY
            GanguBotDifficulty.NORMAL -> NORMAL
            GanguBotDifficulty.HARD -> HARD
        }
    }

    object LineSprint {
        // Rewards for reducing the distance to completing a line.
        fun scoreForRemaining(remaining: Int): Int = when (remaining) {
            0 -> 6000
            1 -> 2500
            2 -> 900
            3 -> 250
            else -> 50
        }

        /**
         * This table is steeper than scoreForRemaining at every distance, e.g. remaining 0 gives
         * 20000 against 6000; any value above 3, and any negative value, falls to 90.
         */
        fun moveScoreForRemaining(remaining: Int): Int = when (remaining) {
            0 -> 20000
            1 -> 6000
            2 -> 1800
            3 -> 450
            else -> 90
        }

        /**
         * HARD's 1.0 leaves a value unchanged, while EASY's 0.15 would turn a 6000 reward into
         * 900.
         */
        fun multiplierForDifficulty(d: GanguBotDifficulty): Float = when (d) {
            GanguBotDifficulty.EASY -> 0.15f
            GanguBotDifficulty.NORMAL -> 0.4f
            GanguBotDifficulty.HARD -> 1.0f
        }
    }

    object Leaf {
        const val COMPLETED_LINE_WEIGHT = 10000
        const val NEAR_COMPLETE_LINE_WEIGHT = 800
        const val FORK_CELL_WEIGHT = 500
        const val CENTRAL_CONTROL_WEIGHT = 100
    }

    object Search {
        const val WIN_LINE_SURPLUS_BONUS = 100
        const val FAST_WIN_DEPTH_BONUS = 1000
        const val MAX_DEPTH_CAP = 10
        const val MIN_TIME_BUDGET_MS = 50L
        const val OPPONENT_SAMPLE_K = 10
    }

    /**
     * The win score of 1,000,000 sits far above the largest weights here, COMPLETED_LINE_WEIGHT
     * 10000 and the sprint value 20000.
     */
    const val WIN_SCORE = 1_000_000
}
