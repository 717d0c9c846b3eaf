/*
 * Holds one immutable snapshot of a quick online match: the ids and names of both players, the
 * board, the called and marked numbers, line counts, the winner, replay requests and connection
 * flags, each with a default.
 */
package com.welrario.gangugu.multiplayer.quickonline

/**
 * As a data class, a change is made with copy(), which keeps every other field, and equality
 * compares all fields; the no-argument constructor gives phase IDLE, grid size 5 and empty lists.
 */
data class QuickOnlineMatchState(
    val matchId: String = "",
    val roundId: Long = 0L,
    val phase: QuickOnlinePhase = QuickOnlinePhase.IDLE,
    val gridSize: Int = 5,
    val localPlayerId: String = "",
    val localPlayerName: String = "",
    val opponentPlayerId: String? = null,
    val opponentName: String = "",
    val opponentIsBot: Boolean = false,
    val botDifficulty: String? = null,
    val manualGridEnabled: Boolean = false,
    val gridFilled: Boolean = false,
    val boardNumbers: List<Int> = emptyList(),
    val calledNumbers: List<Int> = emptyList(),
    val markedNumbers: List<Int> = emptyList(),
    val currentTurnPlayerId: String? = null,
    val lastCalledNumber: Int? = null,
    val remainingPoolCount: Int = 0,
    val userLines: Int = 0,
    val opponentLines: Int = 0,
    val winnerId: String? = null,
    val winnerName: String? = null,
    val replayRequestedByMe: Boolean = false,
    val incomingReplayFromPlayerId: String? = null,
    val incomingReplayFromName: String? = null,
    val opponentConnected: Boolean = true,
    val connectionLost: Boolean = false,
)
