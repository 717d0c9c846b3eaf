/*
 * Holds the bot's own Board and a GanguBotMoveEvaluator for one match: initializeMatch builds
 * both, the query methods read them, and endMatch clears them. The bot's marks are derived, not
 * stored: each query intersects the called numbers with the board's numbers and counts lines
 * through WinEvaluator. Before initializeMatch or after endMatch, getBotMove returns null,
 * getBotLineCount 0 and checkBotWin false.
 */
package com.welrario.gangugu.game.ai

import com.welrario.gangugu.domain.logic.WinEvaluator
import com.welrario.gangugu.domain.model.Board
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Quick Play bot engine.
 *
 * The bot wins at 5 completed lines; it has its own card, isolated cell state,
 * and an internal move evaluator.
 */
@Singleton
class GanguBotEngine @Inject constructor(
    private val gridGenerator: GanguBotGridGenerator
) {
    /**
     * Both fields are null between matches and set together by initializeMatch; as a singleton the
     * engine holds one match at a time.
     */
    private var botBoard: Board? = null
    private var evaluator: GanguBotMoveEvaluator? = null
    /**
     * Also handed to the evaluator, so both use the same five-line threshold.
     */
    private val winThreshold = 5

    fun getBotBoard(): Board? = botBoard

    suspend fun initializeMatch(
        gridSize: Int,
        numberPool: List<Int>,
        difficulty: GanguBotDifficulty,
        gameMode: String = "quick_play",
    ) {
        // A second initializeMatch call overwrites the previous board and evaluator.
        botBoard = gridGenerator.generateBotGrid(
            gridSize = gridSize,
            numberPool = numberPool,
            difficulty = difficulty,
            gameMode = gameMode,
        )
        evaluator = GanguBotMoveEvaluator(
            difficulty = difficulty,
            winThreshold = winThreshold,
        )
    }

    fun getBotMove(calledNumbers: Set<Int>): Int? {
        val board = botBoard ?: return null
        val activeEvaluator = evaluator ?: return null
        // Only called numbers present on the bot's board count as marked, e.g. called {3, 7, 40}
        // on a board holding 3 and 7 gives {3, 7}.
        val calledCells = calledNumbers.intersect(board.cells.map { it.number }.toSet())
        return activeEvaluator.findBestMove(
            botBoard = board,
            calledNumbers = calledNumbers,
            botMarkedNumbers = calledCells,
        )
    }

    fun getBotLineCount(calledNumbers: Set<Int>): Int {
        val board = botBoard ?: return 0
        val calledCells = calledNumbers.intersect(board.cells.map { it.number }.toSet())
        return countLines(board, calledCells)
    }

    fun checkBotWin(calledNumbers: Set<Int>): Boolean {
        val board = botBoard ?: return false
        val calledCells = calledNumbers.intersect(board.cells.map { it.number }.toSet())
        // Uses >= so a call completing several lines at once still counts as a win beyond five.
        return countLines(board, calledCells) >= winThreshold
    }

    private fun countLines(board: Board, marked: Set<Int>): Int =
        WinEvaluator.countLines(board, marked)

    fun endMatch() {
        botBoard = null
        evaluator = null
    }
}
