/*
 * Checks the pure game rules on a 5x5 board. It covers line counting in WinEvaluator and drawing
 * from NumberPoolManager. It also covers the reward and penalty calculators and the EconomyEngine
 * multipliers, plus the multiplayer winner, board evaluation, ranking and bet rules. Helpers build
 * a board numbered 1 to 25 row by row and list the cell indices of any row or column and of both
 * diagonals. The tests combine these into marked sets.
 */
package com.welrario.gangugu.domain

import com.welrario.gangugu.domain.economy.EconomyEngine
import com.welrario.gangugu.domain.logic.GanguPunishmentCalculator
import com.welrario.gangugu.domain.logic.GanguRewardCalculator
import com.welrario.gangugu.domain.logic.NumberPoolManager
import com.welrario.gangugu.domain.logic.WinEvaluator
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.domain.model.Cell
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.MultiplayerWinClaim
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric here too: with android-all on the class path, kotlin.random reads android.os.Build,
// which only the sandbox can load.
@RunWith(RobolectricTestRunner::class)
class GameRulesTest {
    private val n = 5

    /** A 5x5 board numbered 1..25 row by row, with the given cell indices marked. */
    private fun board(marked: Set<Int>) = Board(n, List(n * n) { Cell(it, it + 1, isMarked = it in marked) })

    /**
     * row(r) gives the indices r*5 through r*5+4, so row(2) is 10..14.
     */
    private fun row(r: Int) = (0 until n).map { r * n + it }
    /**
     * col(c) steps by 5 from c, so col(4) is 4, 9, 14, 19, 24.
     */
    private fun col(c: Int) = (0 until n).map { it * n + c }
    /**
     * The diagonal is 0, 6, 12, 18, 24 and the anti-diagonal is 4, 8, 12, 16, 20; both share index
     * 12.
     */
    private val diagonal = (0 until n).map { it * n + it }
    private val antiDiagonal = (0 until n).map { it * n + (n - 1 - it) }

    @Test
    fun winEvaluatorCountsRowsColumnsAndBothDiagonals() {
        assertEquals(0, WinEvaluator.calculateLines(board(emptySet())))
        assertEquals(1, WinEvaluator.calculateLines(board(row(2).toSet())))
        assertEquals(1, WinEvaluator.calculateLines(board(col(4).toSet())))
        assertEquals(1, WinEvaluator.calculateLines(board(diagonal.toSet())))
        assertEquals(1, WinEvaluator.calculateLines(board(antiDiagonal.toSet())))
        // Four of five cells in a row is no line.
        assertEquals(0, WinEvaluator.calculateLines(board(row(0).drop(1).toSet())))

        // Five distinct lines whose shared cells collapse in the set, so the board completes
        // exactly those five.
        val five = (row(0) + row(1) + col(2) + diagonal + antiDiagonal).toSet()
        assertEquals(5, WinEvaluator.calculateLines(board(five)))
        // countLines reads the numbers (index + 1) against a marked set, as the bot does.
        assertEquals(5, WinEvaluator.countLines(board(emptySet()), five.map { it + 1 }.toSet()))
        // A board of the wrong size counts nothing.
        assertEquals(0, WinEvaluator.calculateLines(Board(n, board(five).cells.drop(1))))
    }

    @Test
    fun numberPoolDrawsEachNumberOnceThenIsEmpty() {
        // A 5 by 5 pool holding the numbers 1 to 25.
        val pool = NumberPoolManager(n, n)
        // The first consume of 7 succeeds; the second fails because 7 is already gone.
        assertTrue(pool.consume(7))
        assertFalse(pool.consume(7))
        // generateSequence stops at the first null from drawRandom, so this collects every number
        // left in the pool.
        val drawn = generateSequence { pool.drawRandom() }.toList()
        assertEquals((1..25).toSet() - 7, drawn.toSet())
        // 24 draws whose set is also 24 numbers show that no number came out twice.
        assertEquals(24, drawn.size)
        assertEquals(0, pool.remainingCount())
        assertNull(pool.drawRandom())
    }

    @Test
    fun rewardAndPunishmentFollowTheStreak() {
        val reward = GanguRewardCalculator()
        // A base of 100 times 1.25 gives 125.
        assertEquals(125L, reward.calculateWinReward(100, 1.25f))
        // A multiplier of 0.5 still pays the base of 100 here, not 50.
        assertEquals(100L, reward.calculateWinReward(100, 0.5f))
        assertEquals(0L, GanguPunishmentCalculator().calculateLossPenalty(500))

        // A streak of 1 adds no bonus, 2 gives 1.3 and 30 gives 2.5; the loss softener is 1.0 at 2
        // and 1.25 at 5.
        assertEquals(1.0, EconomyEngine.quickMatchWinMultiplier(1), 1e-9)
        assertEquals(1.3, EconomyEngine.quickMatchWinMultiplier(2), 1e-9)
        assertEquals(2.5, EconomyEngine.quickMatchWinMultiplier(30), 1e-9)
        assertEquals(1.0, EconomyEngine.multiplayerLossSoftenerMultiplier(2), 1e-9)
        assertEquals(1.25, EconomyEngine.multiplayerLossSoftenerMultiplier(5), 1e-9)
        // A bet of 100 among 4 players earns 64 for second place.
        assertEquals(64.0, EconomyEngine.multiplayerBaseEarned(bet = 100, playerCount = 4, rank = 2), 1e-9)
    }

    @Test
    fun multiplayerWinnerNeedsFiveLinesAndPrefersTheCaller() {
        // a has 12 - 10 = 2 marks outside its lines, b has 11 - 11 = 0, and c has only four lines.
        val a = MultiplayerWinClaim("a", linesCount = 5, markedCount = 12, coloredCount = 10)
        val b = MultiplayerWinClaim("b", linesCount = 5, markedCount = 11, coloredCount = 11)
        val c = MultiplayerWinClaim("c", linesCount = 4, markedCount = 9, coloredCount = 9)
        // c alone has four lines, so there is no winner even though c made the call.
        assertNull(MultiplayerMatchRules.determineWinner(listOf(c), callerId = "c"))
        // Fewest marks outside completed lines wins the tie.
        assertEquals("b", MultiplayerMatchRules.determineWinner(listOf(a, b, c), callerId = null))
        // When a calls, a wins, although b would take the tie without a caller.
        assertEquals("a", MultiplayerMatchRules.determineWinner(listOf(a, b, c), callerId = "a"))

        // With numbers 1..25 row by row, marking 1..10 fills the first two rows, which makes 2
        // lines.
        val evaluation = MultiplayerMatchRules.evaluateBoard(n, (1..25).toList(), (1..10).toSet())!!
        assertEquals(2, evaluation.linesCount)
        val ranks = MultiplayerMatchRules.rankPlayers(
            listOf("x", "y"), mapOf("y" to evaluation.finalStats), winnerId = "x",
        )
        // The declared winner x ranks first, and y, known only by its stats, ranks second.
        assertEquals(listOf("x" to 1, "y" to 2), ranks)
        // A bet of 10,000 requires 5,000 coins.
        assertEquals(5_000L, MultiplayerMatchRules.requiredCoinsForBet(10_000))
    }
}
