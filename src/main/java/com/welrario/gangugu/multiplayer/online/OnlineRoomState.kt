/*
 * Holds an immutable snapshot of an online room: its settings, turn and countdown progress,
 * eliminations, results, rankings and game phase. As a data class it compares by value and changes
 * through copy().
 */
package com.welrario.gangugu.multiplayer.online

/**
 * Every field has a default, so a state built with no arguments is a lobby for one player with no
 * winner, called number or rankings.
 */
data class OnlineRoomState(
    val roomId: String = "",
    val roomName: String = "",
    val roomCode: String? = null,
    val hostId: String = "",
    val gridSize: Int = 5,
    val maxPlayers: Int = 9,
    val currentPlayers: Int = 1,
    val callingNumbersEnabled: Boolean = true,
    val gameStarted: Boolean = false,
    val countdownActive: Boolean = false,
    val countdownRemaining: Int? = null,
    val isOpen: Boolean = true,
    val isPublic: Boolean = true,
    val closedAt: String? = null,
    val gridFillingPlayerId: String? = null,
    val currentTurnPlayerId: String? = null,
    val lastCallerId: String? = null,
    val lastCalledNumber: Int? = null,
    val eliminatedPlayerIds: List<String> = emptyList(),
    val winnerId: String? = null,
    val winnerName: String? = null,
    val rankings: List<OnlineRankEntry> = emptyList(),
    val performanceKey: String? = null,
    val performanceRows: List<OnlinePerformanceRow> = emptyList(),
    val performanceStateRows: List<OnlinePerformanceStateRow> = emptyList(),
    val roundId: Long = 0L,
    val lastActiveAt: String? = null,
    val createdAt: String? = null,
    val phase: OnlineGamePhase = OnlineGamePhase.LOBBY
)
