/*
 * Victory screen figures; every field defaults, so VictoryScreenState() builds with no arguments
 * and a null difficulty.
 */
package com.welrario.gangugu.ui.screens

import com.welrario.gangugu.game.ai.GanguBotDifficulty

data class VictoryScreenState(
    val potSize: Long = 0L,
    val rankDelta: Int = 0,
    val bonusCoins: Long = 0L,
    val opponentName: String = "GanguBot",
    val difficulty: GanguBotDifficulty? = null,
    val isStreakVictory: Boolean = false,
    val streakCount: Int = 0
)
