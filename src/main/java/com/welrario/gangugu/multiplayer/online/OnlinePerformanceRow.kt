/*
 * One online player's stats row; several fields are preformatted strings, and all have defaults.
 */
package com.welrario.gangugu.multiplayer.online

data class OnlinePerformanceRow(
    val playerName: String = "",
    val winRate: String = "0%",
    val totalMatch: Int = 0,
    val bestStreak: Int = 0,
    val bestWin: String = "-",
    val babiCoin: String = "0",
    val babiNet: Int = 0,
    val rank: Int = 0
)
