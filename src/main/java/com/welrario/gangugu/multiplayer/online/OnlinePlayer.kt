/*
 * Carries one online participant's identity, flags, bet, board, marked numbers, final stats and
 * connection state.
 */
package com.welrario.gangugu.multiplayer.online

/**
 * All fields have defaults, so Kotlin also emits a no-argument constructor; bet defaults to 200
 * and connected to true.
 */
data class OnlinePlayer(
    val playerId: String = "",
    val displayName: String = "",
    val isPremium: Boolean = false,
    val isHost: Boolean = false,
    val isReady: Boolean = false,
    val bet: Int = 200,
    val manualGridEnabled: Boolean = false,
    val gridFilled: Boolean = false,
    val joinedAt: String? = null,
    val boardNumbers: List<Int> = emptyList(),
    val boardRoundId: Long = 0L,
    val markedNumbers: List<Int> = emptyList(),
    val finalStats: OnlineFinalStats = OnlineFinalStats(),
    val connected: Boolean = true,
    val disconnectedAt: String? = null,
    val eliminated: Boolean = false
)
