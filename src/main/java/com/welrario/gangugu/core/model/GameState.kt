/*
 * Describes one match as an immutable snapshot of host, players, turn, called numbers, pot and
 * timer.
 */
package com.welrario.gangugu.core.model

import androidx.compose.runtime.Immutable
import java.util.UUID

/**
 * Each instance built without a matchId gets a fresh random UUID string, and both turn-time fields
 * start at 15.
 */
@Immutable
data class GameState(
    val matchId: String = UUID.randomUUID().toString(),
    val hostId: String,
    val mode: GameMode = GameMode.NORMAL,
    val gridSize: GridSize = GridSize.FIVE_X_FIVE,
    val status: MatchStatus = MatchStatus.WAITING_FOR_PLAYERS,
    val players: List<Player> = emptyList(),
    val currentTurnPlayerId: String? = null,
    val calledNumbers: List<Int> = emptyList(),
    val winnerId: String? = null,
    val entryFee: Int = 100,
    val potSize: Int = 0,
    val turnTimeLimitSeconds: Int = 15,
    val remainingTurnTime: Int = 15
)

enum class MatchStatus {
    WAITING_FOR_PLAYERS,
}
