// Stand-in helper for the room and quick-match server stand-ins: the game's rules as the app
// itself holds them (NumberPoolManager, MultiplayerMatchRules), so both servers judge alike.
package com.welrario.gangugu.stubs.server

import com.welrario.gangugu.domain.logic.NumberPoolManager
import com.welrario.gangugu.multiplayer.MultiplayerFinalStats
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.MultiplayerWinClaim

internal object StandInMatchRules {
    fun randomBoard(gridSize: Int): List<Int> = NumberPoolManager(gridSize, gridSize).shuffledForGrid()

    /** A board holds each number 1..N² exactly once. */
    fun isFullBoard(gridSize: Int, numbers: List<Int>): Boolean =
        numbers.sorted() == NumberPoolManager(gridSize, gridSize).allNumbers()

    fun isCallable(gridSize: Int, number: Int, called: Collection<Int>): Boolean =
        number in 1..gridSize * gridSize && number !in called

    fun stats(gridSize: Int, board: List<Int>, called: Set<Int>): MultiplayerFinalStats =
        MultiplayerMatchRules.evaluateBoard(gridSize, board, called)?.finalStats ?: MultiplayerFinalStats()

    /** Boards with five or more completed lines claim the win; the caller wins a tie. */
    fun winner(gridSize: Int, boards: Map<String, List<Int>>, called: Set<Int>, callerId: String?): String? {
        val claims = boards.mapNotNull { (playerId, board) ->
            MultiplayerMatchRules.evaluateBoard(gridSize, board, called)?.let {
                MultiplayerWinClaim(playerId, it.linesCount, it.markedCount, it.coloredCount)
            }
        }
        return MultiplayerMatchRules.determineWinner(claims, callerId)
    }
}
