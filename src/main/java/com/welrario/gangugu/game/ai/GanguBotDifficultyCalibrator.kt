/*
 * Keeps per-difficulty counts of finished games in a pluggable key-value Storage and turns them
 * into an Adjustment of depth bonus, aggression, randomness and line-sprint multipliers.
 * recordGameResult increments the counters, getStats reads them back, and getAdjustment compares
 * the player's win rate over decisive games with the difficulty's target rate to scale each field.
 * Until installStorage is called, reads return their defaults and writes are dropped, so every
 * difficulty gets its starter adjustment.
 */
package com.welrario.gangugu.game.ai

import kotlin.math.abs

object GanguBotDifficultyCalibrator {
    /**
     * Caps how far the win rate may miss its target before severity saturates: a miss of 0.40 or
     * more gives severity 1.
     */
    private const val MAX_CALIBRATION_DELTA = 0.40f

    data class Stats(
        val games: Int,
        val playerWins: Int,
        val botWins: Int,
        val draws: Int,
    )

    data class Adjustment(
        val depthBonus: Int,
        val aggressionMultiplier: Float,
        val randomnessDelta: Float,
        val lineSprintMultiplier: Float = 1f,
    )

    interface Storage {
        fun getInt(key: String, defaultValue: Int): Int
        fun putInt(key: String, value: Int)
        fun clear()
    }

    private object NoOpStorage : Storage {
        override fun getInt(key: String, defaultValue: Int): Int = defaultValue
        override fun putInt(key: String, value: Int) = Unit
        override fun clear() = Unit
    }

    /**
     * Volatile so a Storage swapped in on one thread is seen by callers on other threads.
     */
    @Volatile
    private var storage: Storage = NoOpStorage

    fun installStorage(storage: Storage) {
        this.storage = storage
    }

    fun resetForTesting() {
        storage = NoOpStorage
    }

    /**
     * Keys are the enum constant's name plus a suffix, so renaming a constant leaves its stored
     * counts behind under the old keys.
     */
    private fun gamesKey(difficulty: GanguBotDifficulty): String = "${difficulty.name}_games"
    private fun playerWinsKey(difficulty: GanguBotDifficulty): String = "${difficulty.name}_player_wins"
    private fun botWinsKey(difficulty: GanguBotDifficulty): String = "${difficulty.name}_bot_wins"
    private fun drawsKey(difficulty: GanguBotDifficulty): String = "${difficulty.name}_draws"

    /**
     * result 1 counts a player win, -1 a bot win and any other value a draw; the games total is
     * incremented first in every case.
     */
    fun recordGameResult(difficulty: GanguBotDifficulty, result: Int) {
        storage.putInt(gamesKey(difficulty), storage.getInt(gamesKey(difficulty), 0) + 1)
        when (result) {
            1 -> storage.putInt(playerWinsKey(difficulty), storage.getInt(playerWinsKey(difficulty), 0) + 1)
            -1 -> storage.putInt(botWinsKey(difficulty), storage.getInt(botWinsKey(difficulty), 0) + 1)
            else -> storage.putInt(drawsKey(difficulty), storage.getInt(drawsKey(difficulty), 0) + 1)
        }
    }

    fun getStats(difficulty: GanguBotDifficulty): Stats {
        return Stats(
            games = storage.getInt(gamesKey(difficulty), 0),
            playerWins = storage.getInt(playerWinsKey(difficulty), 0),
            botWins = storage.getInt(botWinsKey(difficulty), 0),
            draws = storage.getInt(drawsKey(difficulty), 0)
        )
    }

    fun getAdjustment(difficulty: GanguBotDifficulty): Adjustment {
        val stats = getStats(difficulty)
        val decisiveGames = stats.games - stats.draws
        // With no games, or only draws, there is no win rate to compare, so the fixed starter
        // profile is returned.
        if (decisiveGames <= 0) return starterAdjustment(difficulty)

        // Draws are left out of the rate: 3 player wins, 1 bot win and 2 draws over 6 games give 3
        // / 4 = 0.75.
        val playerWinRate = stats.playerWins.toFloat() / decisiveGames.toFloat()
        val targetDelta = playerWinRate - difficulty.targetPlayerWinRate
        // Example: a rate of 0.75 against a target of 0.5 gives targetDelta 0.25 and severity 0.25
        // / 0.40 = 0.625.
        val severity = (abs(targetDelta).coerceIn(0f, MAX_CALIBRATION_DELTA)) / MAX_CALIBRATION_DELTA

        // A positive delta raises depth, aggression and line-sprint and lowers or keeps
        // randomness; a negative delta mostly moves them the other way, each difficulty with its
        // own scale factors.
        return when (difficulty) {
            GanguBotDifficulty.EASY -> {
                // EASY never lowers depth; only a delta above 0.18 adds 1.
                val depthBonus = if (targetDelta > 0.18f) 1 else 0
                val aggressionMultiplier = if (targetDelta > 0f) 1f + (severity * 0.20f) else 1f - (severity * 0.15f)
                val randomnessDelta = if (targetDelta > 0f) -(severity * 0.22f) else severity * 0.18f
                val lineSprintMultiplier = if (targetDelta > 0f) 1f + (severity * 0.15f) else 1f
                Adjustment(depthBonus, aggressionMultiplier, randomnessDelta, lineSprintMultiplier)
            }
            GanguBotDifficulty.NORMAL -> {
                // With delta 0.25 this gives 2, and at severity 0.625 aggression becomes 1 + 0.625
                // × 0.35 ≈ 1.22.
                val depthBonus = when {
                    targetDelta > 0.20f -> 2
                    targetDelta > 0.08f -> 1
                    targetDelta < -0.20f -> -2
                    targetDelta < -0.08f -> -1
                    else -> 0
                }
                val aggressionMultiplier = if (targetDelta > 0f) 1f + (severity * 0.35f) else 1f - (severity * 0.30f)
                val randomnessDelta = if (targetDelta > 0f) -(severity * 0.03f) else severity * 0.08f
                val lineSprintMultiplier = if (targetDelta > 0f) 1f + (severity * 0.35f) else 1f - (severity * 0.20f)
                Adjustment(depthBonus, aggressionMultiplier, randomnessDelta, lineSprintMultiplier)
            }
            GanguBotDifficulty.HARD -> {
                // Negative thresholds are finer here and reach -3, so a delta of -0.05 already
                // gives -1.
                val depthBonus = when {
                    targetDelta > 0.30f -> 2
                    targetDelta > 0.12f -> 1
                    targetDelta < -0.30f -> -3
                    targetDelta < -0.12f -> -2
                    targetDelta < -0.04f -> -1
                    else -> 0
                }
                val aggressionMultiplier = if (targetDelta > 0f) 1f + (severity * 0.65f) else 1f - (severity * 0.40f)
                // Randomness is left unchanged when the player wins more than the target.
                val randomnessDelta = if (targetDelta > 0f) 0f else severity * 0.04f
                val lineSprintMultiplier = if (targetDelta > 0f) 1f + (severity * 0.90f) else 1f - (severity * 0.30f)
                Adjustment(depthBonus, aggressionMultiplier, randomnessDelta, lineSprintMultiplier)
            }
        }
    }

    /**
     * Used before any decisive game; every difficulty starts with a negative depth bonus and
     * multipliers below 1, HARD furthest on depth and both multipliers.
     */
    private fun starterAdjustment(difficulty: GanguBotDifficulty): Adjustment = when (difficulty) {
        GanguBotDifficulty.EASY -> Adjustment(-1, 0.75f, 0.20f, 0.85f)
        GanguBotDifficulty.NORMAL -> Adjustment(-2, 0.70f, 0.10f, 0.80f)
        GanguBotDifficulty.HARD -> Adjustment(-4, 0.65f, 0.04f, 0.70f)
    }
}
