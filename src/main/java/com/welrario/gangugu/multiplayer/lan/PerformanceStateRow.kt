/*
 * Immutable per-player LAN statistics: game and win counts, coin total, win and loss streaks.
 */
package com.welrario.gangugu.multiplayer.lan

data class PerformanceStateRow(
    val playerId: String,
    val playerName: String,
    val games: Int,
    val wins: Int,
    val totalCoinEarned: Long,
    val currentWinStreak: Int,
    val bestWinStreak: Int,
    val bestWinFewestMoves: Int?,
    val currentLossStreak: Int,
)
