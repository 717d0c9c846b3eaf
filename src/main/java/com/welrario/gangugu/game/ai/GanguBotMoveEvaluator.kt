/*
 * Picks which number the bot should mark on its board, or null when every number on that board has
 * already been called. A move that reaches winThreshold lines is taken at once; otherwise a
 * mistake roll and a randomness roll may return a random number. If neither roll fires, an
 * alpha-beta minimax deepens one level at a time until a wall-clock deadline. Board lines are
 * built once per call and passed down, and every search level sorts its candidates by
 * staticMoveScore. The search checks the deadline on entry and throws TimeoutException, which
 * unwinds to minimaxRoot; the best move found so far is kept.
 */
package com.welrario.gangugu.game.ai

import com.welrario.gangugu.core.model.FeatureFlagsManager
import com.welrario.gangugu.domain.logic.WinEvaluator
import com.welrario.gangugu.domain.model.Board
import kotlin.random.Random

/**
 * Gangu bot move evaluator with static evaluation + minimax search.
 *
 * Scoring layers:
 *   1. Immediate win — if a move completes at least winThreshold lines, take it.
 *   2. Near-complete detection — lines with all but one cell marked.
 *   3. Fork detection — open cells shared by 2+ near-complete lines.
 *   4. Center control — geometric center ranks higher.
 *   5. Minimax search — iterative deepening, depth scales with difficulty.
 *   6. Randomness + mistake probability per difficulty.
 */
class GanguBotMoveEvaluator(
    private val difficulty: GanguBotDifficulty,
    private val winThreshold: Int = 5,
    private val timeBudgetOverrideMs: Long? = null,
    private val random: Random = Random
) {
    private companion object {
        /**
         * Used when the calibrator flag is off, so the effective randomness, aggression,
         * line-sprint and depth values below come only from the difficulty and BotConfig.
         */
        private val ZERO_ADJUSTMENT = GanguBotDifficultyCalibrator.Adjustment(0, 1f, 0f, 1f)
    }

    fun findBestMove(
        botBoard: Board,
        calledNumbers: Set<Int>,
        botMarkedNumbers: Set<Int>
    ): Int? {
        val adjust = if (FeatureFlagsManager.flags.value.botCalibratorEnabled) {
            GanguBotDifficultyCalibrator.getAdjustment(difficulty)
        } else {
            ZERO_ADJUSTMENT
        }
        // The clamp keeps the roll meaningful: a base of 0.9 plus a delta of 0.3 gives 1.0, so
        // every call that gets past the immediate-win check returns a random move.
        val effectiveRandomness = (difficulty.randomnessFactor + adjust.randomnessDelta).coerceIn(0f, 1f)
        val effectiveAggression = BotConfig.Score.forDifficulty(difficulty).baseAggression * adjust.aggressionMultiplier
        val effectiveLineSprint = adjust.lineSprintMultiplier * BotConfig.LineSprint.multiplierForDifficulty(difficulty)
        val allBotNumbers = botBoard.cells.map { it.number }.toSet()
        // These are the bot's uncalled cells, the only numbers it can pick.
        val available = (allBotNumbers - calledNumbers).toList()
        if (available.isEmpty()) return null

        // Precompute board lines once
        val lines = buildBoardLines(botBoard)

        // 1. Immediate win (depth 0)
        val currentLines = WinEvaluator.countLines(botBoard, botMarkedNumbers)
        // This check runs before the mistake and randomness rolls, so a winning number is returned
        // even at erratic difficulties.
        val immediateWins = available.filter { num ->
            WinEvaluator.countLines(botBoard, botMarkedNumbers + num) >= winThreshold
        }
        // When several numbers win, the static score breaks the tie.
        immediateWins.maxByOrNull { num ->
            staticMoveScore(num, botBoard, lines, botMarkedNumbers, currentLines, effectiveAggression, effectiveLineSprint)
        }?.let { return it }

        // 2. Mistake probability
        if (difficulty.mistakeProbability > 0f && random.nextFloat() < difficulty.mistakeProbability) {
            return available.random(random)
        }

        // 3. Random move
        if (effectiveRandomness > 0f && random.nextFloat() < effectiveRandomness) {
            return available.random(random)
        }

        // 4. Iterative deepening minimax
        val budget = timeBudgetOverrideMs ?: difficulty.maxResponseTimeMs
        // The budget is floored at 50 ms, so an override of 10 ms still gives a 50 ms deadline.
        val deadline = System.currentTimeMillis() + budget.coerceAtLeast(50)
        val maxDepth = (difficulty.minimaxDepth + adjust.depthBonus).coerceIn(1, 10)

        // Fallback: best move by static score
        val orderedMoves = available.sortedByDescending { num ->
            staticMoveScore(num, botBoard, lines, botMarkedNumbers, currentLines, effectiveAggression, effectiveLineSprint)
        }
        // This is the result if the deadline passes before any search level scores a move.
        var bestMove = orderedMoves.first()

        // Each deeper level replaces the previous answer. A level cut short by the deadline still
        // replaces it if at least one root move finished.
        for (depth in 1..maxDepth) {
            if (System.currentTimeMillis() >= deadline) break
            val iterationBest = minimaxRoot(
                botBoard = botBoard,
                boardLines = lines,
                botNumbers = allBotNumbers,
                calledNumbers = calledNumbers,
                botMarked = botMarkedNumbers,
                rootDepth = depth,
                deadline = deadline,
                aggressionMultiplier = effectiveAggression,
                lineSprintMultiplier = effectiveLineSprint
            )
            if (iterationBest != null) {
                bestMove = iterationBest
            }
        }

        return bestMove
    }

    /**
     * Runs the root level for the bot. Each candidate is marked and called, then scored with the
     * opponent to move. Alpha rises as moves are scored and beta stays at its maximum.
     */
    private fun minimaxRoot(
        botBoard: Board,
        boardLines: BoardLines,
        botNumbers: Set<Int>,
        calledNumbers: Set<Int>,
        botMarked: Set<Int>,
        rootDepth: Int,
        deadline: Long,
        aggressionMultiplier: Float,
        lineSprintMultiplier: Float
    ): Int? {
        val available = (botNumbers - calledNumbers).toList()
        if (available.isEmpty()) return null

        val currentLines = WinEvaluator.countLines(botBoard, botMarked)
        var bestMove: Int? = null
        var bestScore = Int.MIN_VALUE
        var alpha = Int.MIN_VALUE
        val beta = Int.MAX_VALUE

        val ordered = available.sortedByDescending { num ->
            staticMoveScore(num, botBoard, boardLines, botMarked, currentLines, aggressionMultiplier, lineSprintMultiplier)
        }

        for (num in ordered) {
            if (System.currentTimeMillis() >= deadline) break
            // Adding the pick to calledNumbers keeps deeper levels from offering it again to
            // either side.
            val newCalled = calledNumbers + num
            val newMarked = botMarked + num

            val score = try {
                minimax(
                    botBoard, boardLines, botNumbers, newCalled, newMarked,
                    depth = rootDepth - 1, alpha = alpha, beta = beta,
                    isBotTurn = false, deadline = deadline,
                    aggressionMultiplier = aggressionMultiplier,
                    lineSprintMultiplier = lineSprintMultiplier
                )
            } catch (_: TimeoutException) {
                // A timeout discards only the move being searched. Moves already scored at this
                // depth keep their result.
                break
            }

            if (score > bestScore) {
                bestScore = score
                bestMove = num
            }
            alpha = maxOf(alpha, bestScore)
        }

        return bestMove
    }

    /**
     * Returns a score from the bot's point of view using alpha-beta pruning. Only the bot's board
     * is evaluated, so the opponent side is scored only by what its calls do to the bot's marks.
     */
    private fun minimax(
        botBoard: Board,
        boardLines: BoardLines,
        botNumbers: Set<Int>,
        calledNumbers: Set<Int>,
        botMarked: Set<Int>,
        depth: Int,
        alpha: Int,
        beta: Int,
        isBotTurn: Boolean,
        deadline: Long,
        aggressionMultiplier: Float,
        lineSprintMultiplier: Float
    ): Int {
        // Checking the deadline at every node bounds the overshoot to one node's work. The
        // exception skips all open frames at once.
        if (System.currentTimeMillis() >= deadline) throw TimeoutException()

        val currentLines = WinEvaluator.countLines(botBoard, botMarked)
        if (currentLines >= winThreshold) {
            // Remaining depth raises the score so earlier wins rank higher. With 5 lines, a win at
            // depth 2 scores 1,000,000 + 2,000 + 500 = 1,002,500, and at depth 0 it scores
            // 1,000,500.
            return 1_000_000 + (depth * 1000) + (currentLines * 100)
        }

        if (depth == 0) {
            return evaluateLeaf(botBoard, boardLines, botMarked, aggressionMultiplier, lineSprintMultiplier)
        }

        var a = alpha
        var b = beta

        if (isBotTurn) {
            var maxEval = Int.MIN_VALUE
            val available = (botNumbers - calledNumbers).toList()
            if (available.isEmpty()) return evaluateLeaf(botBoard, boardLines, botMarked, aggressionMultiplier, lineSprintMultiplier)

            val ordered = available.sortedByDescending { n ->
                staticMoveScore(n, botBoard, boardLines, botMarked, currentLines, aggressionMultiplier, lineSprintMultiplier)
            }
            for (num in ordered) {
                val score = minimax(
                    botBoard, boardLines, botNumbers,
                    calledNumbers + num, botMarked + num,
                    depth - 1, a, b, false, deadline, aggressionMultiplier, lineSprintMultiplier
                )
                maxEval = maxOf(maxEval, score)
                a = maxOf(a, maxEval)
                if (a >= b) break
            }
            return maxEval
        } else {
            var minEval = Int.MAX_VALUE
            // The opponent may call any uncalled number from 1 to gridSize², including numbers
            // that are not on the bot's board.
            val allNumbers = (1..(botBoard.gridSize * botBoard.gridSize)).filter { it !in calledNumbers }
            if (allNumbers.isEmpty()) return evaluateLeaf(botBoard, boardLines, botMarked, aggressionMultiplier, lineSprintMultiplier)

            // The sort is ascending. Numbers not on the bot's board score 0, so the opponent tries
            // the calls with the lowest static score for the bot first.
            val ordered = allNumbers.sortedBy { n ->
                if (n in botNumbers) staticMoveScore(n, botBoard, boardLines, botMarked, currentLines, aggressionMultiplier, lineSprintMultiplier) else 0
            }
            // Only 10 replies are searched at each opponent node, which caps the branching there.
            for (num in ordered.take(10)) {
                val score = minimax(
                    botBoard, boardLines, botNumbers,
                    calledNumbers + num,
                    if (num in botNumbers) botMarked + num else botMarked,
                    depth - 1, a, b, true, deadline, aggressionMultiplier, lineSprintMultiplier
                )
                minEval = minOf(minEval, score)
                b = minOf(b, minEval)
                if (a >= b) break
            }
            return minEval
        }
    }

    /**
     * Scores a position with no further search. Each completed line adds a flat 10,000 points.
     * With aggression 1, 2 near-complete lines, 1 fork and 1.5 central control add 1,600 + 500 +
     * 150 = 2,250, and the line-sprint term is added after that.
     */
    private fun evaluateLeaf(
        botBoard: Board,
        boardLines: BoardLines,
        botMarked: Set<Int>,
        aggressionMultiplier: Float,
        lineSprintMultiplier: Float
    ): Int {
        val features = computePositionFeatures(boardLines, botBoard, botMarked)
        return features.completedLines * 10_000 +
            (features.nearCompleteLines * 800 + features.forkCells * 500 + features.centralControl * 100)
                .let { (it * aggressionMultiplier).toInt() } +
            (features.lineSprintScore * lineSprintMultiplier).toInt()
    }

    /**
     * Scores one candidate by marking it on top of botMarked. Aggression scales the whole sum.
     * Numbers not on the board score 0, which the opponent ordering in minimax relies on.
     */
    private fun staticMoveScore(
        num: Int,
        board: Board,
        lines: BoardLines,
        botMarked: Set<Int>,
        currentLines: Int,
        aggressionMultiplier: Float,
        lineSprintMultiplier: Float
    ): Int {
        val gridSize = board.gridSize
        val idx = board.cells.indexOfFirst { it.number == num }
        if (idx == -1) return 0

        val newMarked = botMarked + num
        val newLines = WinEvaluator.countLines(board, newMarked)
        // The gain is measured against currentLines, so callers must pass the count for this same
        // botMarked.
        val lineGain = newLines - currentLines

        val features = computePositionFeatures(lines, board, newMarked)
        val centerWeight = centerWeightForCell(idx, gridSize)
        // This counts the lines through the cell. On a 5×5 grid, index 12 lies on its row, its
        // column and both diagonals, giving 4; cells on neither diagonal give 2.
        val intersectionWeight = lines.cellToLines[idx]?.size ?: 0

        val weights = BotConfig.Score.forDifficulty(difficulty)
        val score = (
            lineGain * weights.lineGain +
            features.forkCells * weights.fork +
            features.nearCompleteLines * weights.nearComplete +
            (centerWeight * weights.center).toInt() +
            intersectionWeight * weights.intersection
            + (lineSprintMoveScore(lines, board, newMarked, idx) * lineSprintMultiplier).toInt()
        )
        return (score * aggressionMultiplier).toInt()
    }

    // --- Line & feature computation ---

    private data class BoardLines(
        val lines: List<List<Int>>,           // each line = list of cell indices
        val cellToLines: Map<Int, List<Int>>  // cell index -> line indices it belongs to
    )

    /**
     * Builds 2·gridSize + 2 lines of row-major cell indices (r·gridSize + c), which is 12 lines
     * for a 5×5 grid. It also builds the reverse map from each cell to the lines through it.
     */
    private fun buildBoardLines(board: Board): BoardLines {
        val gridSize = board.gridSize
        val lines = mutableListOf<List<Int>>()

        // Rows
        for (r in 0 until gridSize) {
            lines.add((0 until gridSize).map { r * gridSize + it })
        }
        // Columns
        for (c in 0 until gridSize) {
            lines.add((0 until gridSize).map { it * gridSize + c })
        }
        // Diagonals
        lines.add((0 until gridSize).map { it * gridSize + it })
        lines.add((0 until gridSize).map { it * gridSize + (gridSize - 1 - it) })

        val cellToLines = mutableMapOf<Int, MutableList<Int>>()
        for ((lineIdx, line) in lines.withIndex()) {
            for (cellIdx in line) {
                cellToLines.getOrPut(cellIdx) { mutableListOf() }.add(lineIdx)
            }
        }
        return BoardLines(lines, cellToLines)
    }

    /**
     * Counts full lines and lines missing exactly one bot mark. A fork is a cell that two or more
     * near-complete lines each need to finish.
     */
    private fun computePositionFeatures(
        boardLines: BoardLines,
        board: Board,
        botMarked: Set<Int>
    ): PositionFeatures {
        val gridSize = board.gridSize
        val cells = board.cells
        var completedLines = 0
        var nearCompleteLines = 0

        // Count completed lines and near-complete lines
        val forkCellCounts = IntArray(cells.size)
        for (line in boardLines.lines) {
            var botCount = 0
            var openCell = -1
            for (idx in line) {
                if (cells[idx].number in botMarked) {
                    botCount++
                } else {
                    // When botCount is gridSize − 1, exactly one cell in the line is unmarked, so
                    // this holds that cell.
                    openCell = idx
                }
            }

            if (botCount == gridSize) {
                completedLines++
            } else if (botCount == gridSize - 1 && openCell != -1) {
                nearCompleteLines++
                forkCellCounts[openCell]++
            }
        }

        val forkCells = forkCellCounts.count { it >= 2 }

        // Center control: sum of closeness to center for bot-marked cells
        val center = (gridSize - 1).toFloat() / 2f
        var centralControl = 0f
        for (cell in cells) {
            if (cell.number in botMarked) {
                // Row and column come from cell.id here, while centerWeightForCell uses the
                // position in the cells list.
                val row = cell.id / gridSize
                val col = cell.id % gridSize
                // The Manhattan distance is normalized by gridSize − 1. On 5×5 the centre is 2, so
                // a corner gives dist 1 and scores 0, (1,2) gives 0.25 and scores 0.75, and the
                // centre scores 1.
                val dist = (kotlin.math.abs(row - center) + kotlin.math.abs(col - center)) / (gridSize - 1).toFloat()
                centralControl += 1f - dist.coerceIn(0f, 1f)
            }
        }

        val lineSprintScore = lineSprintScore(boardLines, board, botMarked)

        return PositionFeatures(completedLines, nearCompleteLines, forkCells, centralControl, lineSprintScore)
    }

    /**
     * Sums BotConfig's score for the number of cells still unmarked in every line of the board.
     */
    private fun lineSprintScore(boardLines: BoardLines, board: Board, botMarked: Set<Int>): Int {
        var total = 0
        val gridSize = board.gridSize
        for (line in boardLines.lines) {
            val marked = line.count { board.cells[it].number in botMarked }
            val remaining = gridSize - marked
            total += BotConfig.LineSprint.scoreForRemaining(remaining)
        }
        return total
    }

    /**
     * Like lineSprintScore, but only over lines through the moved cell, using BotConfig's per-move
     * table.
     */
    private fun lineSprintMoveScore(
        boardLines: BoardLines,
        board: Board,
        botMarkedAfterMove: Set<Int>,
        movedCellIndex: Int
    ): Int {
        val gridSize = board.gridSize
        val lineIndices = boardLines.cellToLines[movedCellIndex] ?: emptyList()

        var total = 0
        for (lineIdx in lineIndices) {
            val marked = boardLines.lines[lineIdx].count { board.cells[it].number in botMarkedAfterMove }
            val remaining = gridSize - marked
            total += BotConfig.LineSprint.moveScoreForRemaining(remaining)
        }
        return total
    }

    /**
     * Gives each cell the same closeness-to-centre value that computePositionFeatures sums, here
     * computed from the list index.
     */
    private fun centerWeightForCell(cellIndex: Int, size: Int): Float {
        val row = cellIndex / size
        val col = cellIndex % size
        val center = (size - 1).toFloat() / 2f
        val dist = (kotlin.math.abs(row - center) + kotlin.math.abs(col - center)) / (size - 1).toFloat()
        return 1f - dist.coerceIn(0f, 1f)
    }

    // --- Data classes ---

    private data class PositionFeatures(
        val completedLines: Int,
        val nearCompleteLines: Int,
        val forkCells: Int,
        val centralControl: Float,
        val lineSprintScore: Int
    )

    /**
     * This exception only unwinds the search. Overriding fillInStackTrace skips stack capture, so
     * throwing it is cheap.
     */
    private class TimeoutException : RuntimeException() {
        override fun fillInStackTrace(): Throwable = this
    }
}
