/*
 * Holds a player's match statistics, overall and per bot difficulty, and derives whole-number win
 * percentages from them.
 */
package com.welrario.gangugu.domain.repository

data class PerformanceData(
    val totalMatches: Int,
    val wins: Int,
    val losses: Int,
    val bestStreak: Int,
    val bestWinMoves: Int,
    val bestWinRemainingMoves: Int,
    val currentStreak: Int,
    val worldRank: Int,
    val botEasyMatches: Int,
    val botEasyWins: Int,
    val botNormalMatches: Int,
    val botNormalWins: Int,
    val botHardMatches: Int,
    val botHardWins: Int
) {
    /**
     * Integer division truncates, so 2 wins in 3 matches gives 200 / 3 = 66; zero matches gives 0
     * instead of dividing by zero.
     */
    val winRate: Int
        get() = if (totalMatches > 0) (wins * 100 / totalMatches) else 0

    val easyWinRate: Int
        get() = if (botEasyMatches > 0) (botEasyWins * 100 / botEasyMatches) else 0

    val normalWinRate: Int
        get() = if (botNormalMatches > 0) (botNormalWins * 100 / botNormalMatches) else 0

    val hardWinRate: Int
        get() = if (botHardMatches > 0) (botHardWins * 100 / botHardMatches) else 0
}
