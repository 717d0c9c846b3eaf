/*
 * Counts completed lines on a square board whose cells sit row-major in one list, with cell (row,
 * col) at index row * n + col. Both counters test n rows, n columns and both diagonals, so the
 * result runs from 0 to 2n + 2. calculateLines reads each cell's mark flag, while countLines tests
 * cell numbers against a given set, and a list whose size is not n * n gives 0.
 */
package com.welrario.gangugu.domain.logic

import com.welrario.gangugu.domain.model.Board

object WinEvaluator {

    /** Counts rows, columns and diagonals whose cells are all marked. */
    fun calculateLines(board: Board): Int {
        val n = board.gridSize
        val cells = board.cells
        if (cells.size != n * n) return 0
        var count = 0

        for (row in 0 until n) {
            if (cells.subList(row * n, row * n + n).all { it.isMarked }) count++
        }
        for (col in 0 until n) {
            if ((0 until n).all { cells[it * n + col].isMarked }) count++
        }
        if ((0 until n).all { cells[it * n + it].isMarked }) count++
        if ((0 until n).all { cells[it * n + (n - 1 - it)].isMarked }) count++

        return count
    }

    /** Counts rows, columns and diagonals whose numbers are all contained in [marked]. */
    fun countLines(board: Board, marked: Set<Int>): Int {
        val n = board.gridSize
        val cells = board.cells
        if (cells.size != n * n) return 0
        var count = 0

        for (row in 0 until n) {
            if ((0 until n).all { col -> cells[row * n + col].number in marked }) count++
        }
        for (col in 0 until n) {
            if ((0 until n).all { row -> cells[row * n + col].number in marked }) count++
        }
        if ((0 until n).all { i -> cells[i * n + i].number in marked }) count++
        if ((0 until n).all { i -> cells[i * n + (n - 1 - i)].number in marked }) count++

        return count
    }
}
