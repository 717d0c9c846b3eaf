/*
 * Holds one row of player statistics, with win rate, best win and babiCoin carried as strings
 * rather than numbers.
 */
package com.welrario.gangugu.ui.screens

internal data class PerfRow(
    val playerName: String,
    val winRate: String,
    val totalMatch: Int,
    val bestStreak: Int,
    val bestWin: String,
    val babiCoin: String,
    val babiNet: Int,
    val rank: Int
)
