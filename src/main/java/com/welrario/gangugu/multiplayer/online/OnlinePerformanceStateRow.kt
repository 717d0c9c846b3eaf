/*
 * Holds one player's online counts of games, wins, coins and streaks.
 */
package com.welrario.gangugu.multiplayer.online

/**
 * bestWinFewestMoves stays null unless a value is supplied.
 */
data class OnlinePerformanceStateRow(
    val playerId: String = "",
    val playerName: String = "",
    val games: Int = 0,
    val wins: Int = 0,
    val totalCoinEarned: Long = 0L,
    val currentWinStreak: Int = 0,
    val bestWinStreak: Int = 0,
    val bestWinFewestMoves: Int? = null,
    val currentLossStreak: Int = 0
)
