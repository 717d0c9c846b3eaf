/*
 * One player's performance figures, mixing preformatted text values with integer counts and a
 * rank.
 */
package com.welrario.gangugu.multiplayer.lan

data class PerformanceRow(
    val playerName: String,
    val winRate: String,
    val totalMatch: Int,
    val bestStreak: Int,
    val bestWin: String,
    val babiCoin: String,
    val babiNet: Int,
    val rank: Int
)
