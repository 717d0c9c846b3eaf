/*
 * Immutable snapshot of a game against a bot: the user's board and marks, the called numbers,
 * turn, line counts, outcome, coin result, streaks and post-game ad fields; a new state is made by
 * copying it with changed fields.
 */
package com.welrario.gangugu.feature.game

import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.game.ai.GanguBotDifficulty

/**
 * The defaults describe a fresh game: no board yet, the user moves first, grid size 5, and a null
 * result.
 */
data class LocalBotGameState(
    val userBoard: Board? = null,
    val calledNumbers: List<Int> = emptyList(),
    val userMarkedNumbers: Set<Int> = emptySet(),
    val isUserTurn: Boolean = true,
    val userLines: Int = 0,
    val botLines: Int = 0,
    val isGameOver: Boolean = false,
    val didUserWin: Boolean? = null,
    val gridSize: Int = 5,
    val difficulty: GanguBotDifficulty = GanguBotDifficulty.NORMAL,
    val turnIndex: Int = 0,
    val remainingPoolCount: Int = 0,
    val matchId: String = "",
    val economyDelta: Long = 0L,
    val economySettled: Boolean = false,
    val winStreak: Int = 0,
    val lossStreak: Int = 0,
    val playSpecialLossSound: Boolean = false,
    val postGameAdOffer: PostGameAdOffer? = null,
    val postGameAdClaimed: Boolean = false,
    val postGameAdAwarded: Long = 0L,
    val walletErrorMessage: String? = null,
)
