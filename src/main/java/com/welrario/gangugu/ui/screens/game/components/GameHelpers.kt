/*
 * Holds the match screen helpers. Room-id parsers tell bot, LAN, online and quick-online matches
 * apart by prefix. Line helpers split a board's cells into rows of gridSize and check every row,
 * column and both diagonals against the marked numbers. Those checks feed the completed-line
 * count, the line statistics and the result text.
 */
package com.welrario.gangugu.ui.screens.game.components

import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.domain.model.Cell
import com.welrario.gangugu.game.ai.GanguBotDifficulty
import com.welrario.gangugu.game.ai.GanguBotMoveEvaluator
import java.time.Instant

/**
 * Example: "bot_match_5x5_hard_manual" splits into ["5x5","hard","manual"], giving grid size 5,
 * the difficulty parsed from "hard", and manualFill true.
 */
internal fun parseBotMatchRoomId(roomId: String): BotMatchParams? {
    if (!roomId.startsWith("bot_match_")) return null
    val parts = roomId.removePrefix("bot_match_").split("_")
    if (parts.size < 2) return null
    // Only the part before the first "x" is read, so "7x9" gives 7, and a non-numeric size rejects
    // the whole id.
    val gridSize = parts[0].split("x").firstOrNull()?.toIntOrNull() ?: return null
    val difficulty = GanguBotDifficulty.fromString(parts[1])
    val manualFill = parts.getOrNull(2) == "manual"
    return BotMatchParams(gridSize, difficulty, manualFill)
}

/**
 * Only the "match_" prefix is stripped, so "match_lan_ab" returns "lan_ab".
 */
internal fun parseLanMatchRoomId(roomId: String): String? =
    if (roomId.startsWith("match_lan_")) roomId.removePrefix("match_") else null

internal fun parseOnlineMatchRoomId(roomId: String): String? =
    if (roomId.startsWith("match_online_")) roomId.removePrefix("match_") else null

internal fun parseQuickOnlineMatchRoomId(roomId: String): String? =
    if (roomId.startsWith("quick_online_match_")) roomId.removePrefix("quick_online_match_") else null

internal fun ordinalSuffix(n: Int): String {
    val j = n % 10; val k = n % 100
    return when {
        // Checking k first makes 11, 12, 13 and 112 end in "th", while 21 gives "st".
        k in 11..13 -> "th"
        j == 1 -> "st"; j == 2 -> "nd"; j == 3 -> "rd"; else -> "th"
    }
}

/**
 * Hints always use the HARD evaluator, whatever the match difficulty, and a new evaluator is built
 * on each call; the result may be null.
 */
internal fun findBestHintNumber(
    board: Board,
    calledNumbers: Set<Int>,
    markedNumbers: Set<Int>
): Int? = GanguBotMoveEvaluator(GanguBotDifficulty.HARD).findBestMove(board, calledNumbers, markedNumbers)

/**
 * Cells must be in row-major order, with gridSize squared of them, or the grid indexing can fail.
 * A fully marked 5x5 board yields 12 lines: 5 rows, 5 columns and 2 diagonals.
 */
internal fun computeCompletedLines(marked: Set<Int>, board: Board): List<List<Int>> {
    val size = board.gridSize
    val grid = board.cells.chunked(size)
    val lines = mutableListOf<List<Int>>()
    for (row in 0 until size)
        if (grid[row].all { it.number in marked }) lines.add(grid[row].map { it.number })
    for (col in 0 until size)
        if ((0 until size).all { row -> grid[row][col].number in marked }) lines.add((0 until size).map { row -> grid[row][col].number })
    if ((0 until size).all { i -> grid[i][i].number in marked }) lines.add((0 until size).map { i -> grid[i][i].number })
    if ((0 until size).all { i -> grid[i][size - 1 - i].number in marked }) lines.add((0 until size).map { i -> grid[i][size - 1 - i].number })
    return lines
}

internal fun countCompletedLines(marked: Set<Int>, board: Board): Int =
    computeCompletedLines(marked, board).size

/**
 * Counts the marked cells in each of the 2*size+2 lines, whether or not they are adjacent, and
 * puts each line in one bucket by that count.
 */
internal fun calculateLineStats(marked: Set<Int>, board: Board): LineStats {

    val size = board.gridSize
    val grid = board.cells.chunked(size)

    var count2 = 0
    var count3 = 0
    var count4 = 0
    var count5Plus = 0

    // Lines with 0 or 1 marked cells go in no bucket, and any count of 5 or more shares one
    // bucket.
    fun register(count: Int) {
        when {
            count >= 5 -> count5Plus++
            count == 4 -> count4++
            count == 3 -> count3++
            count == 2 -> count2++
        }
    }

    for (i in 0 until size) {
        register(grid[i].count { it.number in marked })
    }

    for (col in 0 until size) {
        val colCount = (0 until size).count { row -> grid[row][col].number in marked }
        register(colCount)
    }

    val diagonalCount1 = (0 until size).count { i -> grid[i][i].number in marked }
    register(diagonalCount1)

    val diagonalCount2 = (0 until size).count { i -> grid[i][size - 1 - i].number in marked }
    register(diagonalCount2)

    return LineStats(count2, count3, count4, count5Plus)
}

internal fun buildResultSummary(marked: Set<Int>, board: Board): String {

    val stats = calculateLineStats(marked, board)

    return buildString {

        // The last row has no trailing newline.
        append("Result:\n")

        append("5-in-a-row: ").append(stats.count5Plus).append("\n")

        append("4-in-a-row: ").append(stats.count4).append("\n")

        append("3-in-a-row: ").append(stats.count3).append("\n")

        append("2-in-a-row: ").append(stats.count2)

    }
}

/**
 * A number's list position becomes its cell index, which fixes its row-major place on the grid.
 */
internal fun buildBoardFromNumbers(gridSize: Int, numbers: List<Int>): Board =
    Board(gridSize = gridSize, cells = numbers.mapIndexed { i, n -> Cell(i, n) })

/**
 * Null, blank and unparseable text all return null instead of throwing; valid input must be an
 * ISO-8601 UTC instant such as one ending in "Z".
 */
internal fun parseIsoInstantMillis(value: String?): Long? {
    if (value.isNullOrBlank()) return null
    return runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()
}
