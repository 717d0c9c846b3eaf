/*
 * Holds a square board as its side length plus a flat row-major cell list, and isValid checks that
 * the list has exactly gridSize * gridSize cells.
 */
package com.welrario.gangugu.domain.model

data class Board(
    val gridSize: Int = 5,
    val cells: List<Cell> = emptyList()
) {
    fun isValid(): Boolean = cells.size == gridSize * gridSize

    companion object {
        fun createEmpty(size: Int): Board =
            Board(size, List(size * size) { Cell(id = it, number = 0) })

        /** Creates a randomised board from a pool of numbers. */
        fun createRandom(size: Int, numberPool: List<Int>): Board {
            // If the pool has fewer than size * size numbers, take keeps them all and the board
            // fails isValid.
            val cells = numberPool.shuffled()
                .take(size * size)
                .mapIndexed { index, number -> Cell(id = index, number = number) }
            return Board(size, cells)
        }
    }
}
