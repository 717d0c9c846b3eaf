/*
 * Immutable snapshot of the game screen; the defaults describe a loading state with no room, board
 * or player, and not this player's turn.
 */
package com.welrario.gangugu.presentation.game

import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.domain.model.GameRoom

data class GameUiState(
    val gameRoom: GameRoom? = null,
    val localPlayerBoard: Board? = null,
    val localPlayerId: String? = null,
    val isMyTurn: Boolean = false,
    val isLoading: Boolean = true
)
