/*
 * Per-player room state: identity, board, line and mark counts, time used, score, and host and
 * connection flags.
 */
package com.welrario.gangugu.domain.model

data class Player(
    val uid: String = "",
    val username: String = "Unknown",
    val board: Board = Board(),
    val completedLines: Int = 0,
    val markedCellsCount: Int = 0,
    val totalTimeUsed: Long = 0L,
    val score: Double = 0.0,
    val isHost: Boolean = false,
    val isConnected: Boolean = true
)
