/*
 * Immutable snapshot of the game screen; GameViewModel builds it from the current player's id and
 * each update to the observed room.
 */
package com.welrario.gangugu.feature.game

import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.domain.model.GameRoom

data class GameUiState(
    val isLoading: Boolean = true,
    val gameRoom: GameRoom? = null,
    val localPlayerBoard: Board? = null,
    val localPlayerId: String = "",
    val error: String? = null,
    val isMyTurn: Boolean = false,
    val completedLines: Int = 0
)
