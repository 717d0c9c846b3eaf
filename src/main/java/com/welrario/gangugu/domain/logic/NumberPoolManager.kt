package com.welrario.gangugu.domain.logic

import kotlin.random.Random

/**
 * Holds the number pool for one game session.
 *
 * Draws are O(1):
 * - the numbers are stored in an array
 * - drawn numbers are swapped out of the active range
 */
class NumberPoolManager(
    private val rows: Int,
    private val columns: Int,
) {
    val maxNumber = rows * columns //40 for a 4x10 grid

    private val availableNumbers: MutableList<Int> =
        ArrayList<Int>(maxNumber).apply {
            for (i in 1..maxNumber) add(i)
        }
    /**
     * Each still-available number maps to its current slot. Drawn or consumed numbers lose their
     * entry, which is what isAvailable relies on.
     */
    private val indexByNumber = mutableMapOf<Int, Int>()

    init {
        require(rows > 0 && columns > 0) { "rows and columns must be positive" }
        availableNumbers.forEachIndexed { index, number ->
            indexByNumber[number] = index
        }
    }

    /**
     * This always returns the full range, whatever has already been drawn or consumed.
     */
    fun allNumbers(): List<Int> = (1..maxNumber).toList()

    /**
     * Shuffling a fresh list leaves the pool untouched.
     */
    fun shuffledForGrid(): List<Int> = allNumbers().shuffled()

    fun isAvailable(number: Int): Boolean = indexByNumber.containsKey(number)

    fun remainingCount(): Int = availableNumbers.size

    fun drawRandom(): Int? {
        if (availableNumbers.isEmpty()) return null

        val drawIndex = Random.nextInt(availableNumbers.size)
        val drawnNumber = availableNumbers[drawIndex]
        removeNumberAt(drawIndex)
        return drawnNumber
    }

    /**
     * Removes the given number from the pool; returns false if it is not available.
     */
    fun consume(number: Int): Boolean {
        val index = indexByNumber[number] ?: return false
        removeNumberAt(index)
        return true
    }

    private fun removeNumberAt(index: Int) {
        val lastIndex = availableNumbers.lastIndex
        if (lastIndex < 0) return

        val removedNumber = availableNumbers[index]
        // The last element fills the gap so that removal stays O(1), at the cost of list order.
        // Consuming 2 from [1,2,3,4] moves 4 into slot 1, giving [1,4,3].
        if (index != lastIndex) {
            val replacementNumber = availableNumbers[lastIndex]
            availableNumbers[index] = replacementNumber
            indexByNumber[replacementNumber] = index
        }

        availableNumbers.removeAt(lastIndex)
        // This removes the entry only after the moved number's slot is updated. When index ==
        // lastIndex, the removed number is the last one and nothing moves.
        indexByNumber.remove(removedNumber)
    }
}
