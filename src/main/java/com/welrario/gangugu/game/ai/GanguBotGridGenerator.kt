package com.welrario.gangugu.game.ai

import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.domain.model.Cell
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Intelligent AI bot grid generator
 * Creates strategically sophisticated boards with:
 * - Diagonal line potential
 * - Weighted number selection based on popularity
 * - Strategic difficulty scaling
 */
@Singleton
class GanguBotGridGenerator @Inject constructor(
    private val playerBehaviorAnalyzer: PlayerBehaviorAnalyzer
) {

    /**
     * Generate intelligent bot grid with strategic patterns
     */
    suspend fun generateBotGrid(
        gridSize: Int,
        numberPool: List<Int>,
        difficulty: GanguBotDifficulty,
        gameMode: String = "quick_play"
    ): Board {
        val totalCells = gridSize * gridSize
        // Both selectors take exactly totalCells numbers, so this check guarantees a full board. A
        // smaller pool throws IllegalArgumentException here instead of leaving cells unfilled.
        require(numberPool.size >= totalCells) {
            "Pool must have at least $totalCells numbers"
        }

        // Get player behavior weights
        val weights = if (playerBehaviorAnalyzer.hasEnoughHistory(threshold = 10)) {
            playerBehaviorAnalyzer.getNumberWeights(gameMode, difficulty.displayName)
        } else {
            emptyMap()
        }

        // Select numbers based on weighted strategy
        val selectedNumbers = if (weights.isNotEmpty()) {
            selectNumbersWithBias(
                pool = numberPool,
                count = totalCells,
                weights = weights,
                biasStrength = difficulty.strategicBias
            )
        } else {
            selectNumbersForFreshGrid(numberPool, totalCells)
        }

        // Arrange numbers with strategic placement
        val cells = arrangeNumbersStrategically(
            gridSize = gridSize,
            selectedNumbers = selectedNumbers
        )

        return Board(gridSize = gridSize, cells = cells)
    }

    /**
     * Select numbers with weighted bias toward popular choices
     */
    private fun selectNumbersWithBias(
        pool: List<Int>,
        count: Int,
        weights: Map<Int, Float>,
        biasStrength: Float
    ): List<Int> {
        // Shuffling before scoring lets the stable sort break equal scores randomly, for example
        // when biasStrength is 1 and scores are pure weights.
        return pool
            .shuffled()
            .map { number ->
                val weight = weights[number] ?: 0.5f
                // Blend original random with weight bias
                val randomFactor = Random.nextFloat()
                // Numbers with no click history score as weight 0.5. With biasStrength 0.8, weight
                // 1.0 and random 0.2 give 0.8 + 0.04 = 0.84, while an unclicked number reaches at
                // most 0.4 + 0.2 = 0.6.
                val finalScore = (weight * biasStrength) + ((1 - biasStrength) * randomFactor)
                number to finalScore
            }
            .sortedByDescending { it.second }
            .take(count)
            .map { it.first }
    }

    /**
     * Select numbers for fresh grid (no bias)
     */
    private fun selectNumbersForFreshGrid(pool: List<Int>, count: Int): List<Int> {
        return pool.shuffled().take(count)
    }

    /**
     * Arrange numbers with strategic line potential
     */
    private fun arrangeNumbersStrategically(
        gridSize: Int,
        selectedNumbers: List<Int>
    ): List<Cell> {
        val totalCells = gridSize * gridSize
        val numbersToUse = selectedNumbers.take(totalCells)

        // Calculate position potential for line formation
        val positionScores = List(totalCells) { index ->
            val row = index / gridSize
            val col = index % gridSize
            index to calculateLinePotential(row, col, gridSize)
        }.sortedByDescending { it.second }

        // Shuffle numbers for randomness within strategy
        val shuffledNumbers = numbersToUse.shuffled()

        // Assign numbers to cells based on line potential
        // Higher potential = better chance to form lines
        val cells = MutableList(totalCells) { Cell(it, 0) }

        positionScores.forEachIndexed { positionIndex, (cellIndex, _) ->
            if (positionIndex < shuffledNumbers.size) {
                cells[cellIndex] = Cell(cellIndex, shuffledNumbers[positionIndex])
            }
        }

        return cells
    }

    /**
     * Calculate potential for line formation (diagonal awareness)
     * Higher scores = better for middle, diagonals, etc.
     */
    private fun calculateLinePotential(row: Int, col: Int, size: Int): Double {
        val centerRow = (size - 1) / 2.0
        val centerCol = (size - 1) / 2.0

        // Distance from center (center has highest potential)
        val distFromCenter = sqrt(
            (row - centerRow).pow(2.0) + (col - centerCol).pow(2.0)
        )

        // Each diagonal the position lies on adds a bonus
        val mainDiagonalBonus = if (row == col) 0.5 else 0.0
        // A cell on both diagonals, the centre of an odd grid, gets 1.0.
        val diagonalBonus = if ((row + col) == (size - 1)) mainDiagonalBonus + 0.5 else mainDiagonalBonus

        // For size 5, the centre scores 1.0 + 0.3, which is clamped to 1.0. Corner (0,0) lies 2.83
        // from the centre, so it scores 0.5 + (1 - 2.83/3.5) * 0.3 ≈ 0.56.
        val maxDist = size * 0.7
        val potentialFromPosition = (1 - distFromCenter / maxDist) * 0.3

        return (diagonalBonus + potentialFromPosition).coerceIn(0.0, 1.0)
    }
}
