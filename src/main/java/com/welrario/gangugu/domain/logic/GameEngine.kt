/*
 * Stateless rules for a square board: updateGrid marks cells holding the called number,
 * calculateLines counts fully called rows, columns and both diagonals, and checkWinCondition
 * compares that count with five. nextTurn rotates through the player list.
 */
package com.welrario.gangugu.domain.logic

import com.welrario.gangugu.core.model.CellState
import com.welrario.gangugu.core.model.GridSize
import com.welrario.gangugu.core.model.Player

object GameEngine {
    fun updateGrid(grid: List<CellState>, numberCalled: Int): List<CellState> =
        grid.map { cell -> if (cell.number == numberCalled) cell.copy(isCalled = true) else cell }

    fun calculateLines(grid: List<CellState>, gridSize: GridSize): Pair<Int, Set<Int>> {
        val size = gridSize.size
        // A grid whose length differs from size squared yields zero lines instead of indexing out
        // of range.
        if (grid.size != size * size) return Pair(0, emptySet())
        var lineCount = 0
        val winningIndices = mutableSetOf<Int>()

        fun checkLine(indices: List<Int>) {
            if (indices.all { grid[it].isCalled }) {
                lineCount++
                winningIndices.addAll(indices)
            }
        }

        for (r in 0 until size) checkLine((0 until size).map { r * size + it })
        for (c in 0 until size) checkLine((0 until size).map { r -> r * size + c })
        checkLine((0 until size).map { it * size + it })
        checkLine((0 until size).map { it * size + (size - 1 - it) })

        return Pair(lineCount, winningIndices)
    }

    fun nextTurn(currentTurnPlayerId: String, players: List<Player>): String {
        if (players.isEmpty()) return currentTurnPlayerId
        // an unknown current player falls back to the first player
        val idx = players.indexOfFirst { it.id == currentTurnPlayerId }
        // For an unknown id indexOfFirst gives -1, so (-1 + 1) % n picks index 0; the last player
        // also wraps to index 0.
        return players[(idx + 1) % players.size].id
    }

    fun checkWinCondition(completedLines: Int, gridSize: GridSize): Boolean = completedLines >= 5
}
