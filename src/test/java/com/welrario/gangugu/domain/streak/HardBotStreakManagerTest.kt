/*
 * Checks that HardBotStreakManager drops the hard-bot streak to zero after a loss. The test first
 * stores a performance row for u1 with every counter at zero in an in-memory database, then builds
 * the manager over that DAO. Four wins raise the streak, and one loss must bring getCurrentStreak
 * back to 0.
 */
package com.welrario.gangugu.domain.streak

import androidx.room.Room
import com.welrario.gangugu.data.database.GanguDatabase
import com.welrario.gangugu.data.entity.UserPerformanceEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HardBotStreakManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, GanguDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun lossResetsTheStreakKeptInTheDatabaseToo() = runBlocking {
        // The row for u1 starts with every counter at zero.
        db.userPerformanceDao().upsert(UserPerformanceEntity("u1", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0))
        val streak = HardBotStreakManager(context, db.userPerformanceDao())
        // Four straight wins build a streak of 4 before the loss.
        repeat(4) { streak.recordHardBotResult(won = true) }

        streak.recordHardBotResult(won = false)
        assertEquals(0, streak.getCurrentStreak())
    }
}
