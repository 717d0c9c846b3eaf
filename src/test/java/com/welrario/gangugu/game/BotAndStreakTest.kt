/*
 * Checks the bot engine and the hard-bot streak manager against an in-memory database. The first
 * test plays the bot alone at every difficulty until checkBotWin reports a win. It checks that the
 * bot's board holds exactly the pool and that each move is a pool number not yet called. The
 * second test records ten hard-bot wins and then a loss, and checks which streak tier each result
 * returns.
 */
package com.welrario.gangugu.game

import androidx.room.Room
import com.welrario.gangugu.data.database.GanguDatabase
import com.welrario.gangugu.domain.streak.HardBotStreakManager
import com.welrario.gangugu.domain.streak.StreakTier
import com.welrario.gangugu.game.ai.GanguBotDifficulty
import com.welrario.gangugu.game.ai.GanguBotEngine
import com.welrario.gangugu.game.ai.GanguBotGridGenerator
import com.welrario.gangugu.game.ai.PlayerBehaviorAnalyzer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BotAndStreakTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, GanguDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun botAlwaysCallsAnUnmarkedNumberOfThePool() = runBlocking {
        val engine = GanguBotEngine(GanguBotGridGenerator(PlayerBehaviorAnalyzer(db.userMoveDao())))
        for (difficulty in GanguBotDifficulty.entries) {
            // The same engine is set up again for each difficulty, with a fresh called set.
            engine.initializeMatch(gridSize = 5, numberPool = (1..25).toList(), difficulty = difficulty)
            assertEquals((1..25).toSet(), engine.getBotBoard()!!.cells.map { it.number }.toSet())
            val called = mutableSetOf<Int>()
            // Each pass adds one number not yet called, so the called set grows by one until the
            // bot reports a win.
            while (!engine.checkBotWin(called)) {
                val move = engine.getBotMove(called)!!
                assertTrue("$difficulty called $move twice", move !in called && move in 1..25)
                called += move
            }
            // Once the bot reports a win, it has at least five complete lines.
            assertTrue(engine.getBotLineCount(called) >= 5)
        }
    }

    @Test
    fun hardBotStreakUnlocksTiersAtThreeFiveAndTenAndResetsOnALoss() = runBlocking {
        val streak = HardBotStreakManager(context, db.userPerformanceDao())
        // mapNotNull keeps only the results that unlock a tier, here the 3rd, 5th and 10th wins.
        val unlocked = (1..10).mapNotNull { streak.recordHardBotResult(won = true) }
        assertEquals(listOf(StreakTier.TRIPLE_THREAT, StreakTier.PENTAKILL, StreakTier.LEGENDARY), unlocked)
        assertEquals(10, streak.getCurrentStreak())
        // The unlocked badges are the names of the three tiers returned above.
        assertEquals(unlocked.map { it.name }.toSet(), streak.getUnlockedBadges())

        // A loss unlocks nothing and resets the streak; the next win is a streak of 1, which also
        // unlocks nothing.
        assertNull(streak.recordHardBotResult(won = false))
        assertEquals(0, streak.getCurrentStreak())
        assertNull(streak.recordHardBotResult(won = true))
    }
}
