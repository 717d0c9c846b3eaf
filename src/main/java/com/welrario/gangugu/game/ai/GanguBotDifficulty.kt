/*
 * Defines three bot difficulty levels, each with a display name. Each level's tuning numbers come
 * from when branches inside getters rather than constructor fields, so every property needs a
 * branch per entry.
 */
package com.welrario.gangugu.game.ai

enum class GanguBotDifficulty(
    val displayName: String
) {
    EASY("Easy"),
    NORMAL("Normal"),
    HARD("Hard");

    /**
     * Search depth rises 2, 4, 8 from EASY to HARD, while randomness and mistake chance drop to 0
     * at HARD.
     */
    val minimaxDepth: Int
        get() = when (this) {
            EASY -> 2
            NORMAL -> 4
            HARD -> 8
        }

    val randomnessFactor: Float
        get() = when (this) {
            EASY -> 0.30f
            NORMAL -> 0.05f
            HARD -> 0.0f
        }

    val mistakeProbability: Float
        get() = when (this) {
            EASY -> 0.25f
            NORMAL -> 0.02f
            HARD -> 0.0f
        }

    val strategicBias: Float
        get() = when (this) {
            EASY -> 0.20f
            NORMAL -> 0.50f
            HARD -> 0.85f
        }

    val targetPlayerWinRate: Float
        get() = when (this) {
            EASY -> 0.60f
            NORMAL -> 0.40f
            HARD -> 0.22f
        }

    val maxResponseTimeMs: Long
        get() = when (this) {
            EASY -> 100L
            NORMAL -> 250L
            HARD -> 1200L
        }

    companion object {
        /**
         * Matching on displayName ignores case, so "hard" gives HARD; any unrecognised string
         * falls back to NORMAL instead of throwing.
         */
        fun fromString(value: String): GanguBotDifficulty {
            return entries.firstOrNull { it.displayName.equals(value, ignoreCase = true) }
                ?: NORMAL
        }
    }
}
