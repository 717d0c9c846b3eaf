/*
 * Runs the GanguDatabase DAO queries against an in-memory database. Each test instance builds its
 * own database, and the database is closed after each test. Each test writes rows through one DAO
 * and reads them back through its queries and flows. It checks ordering, limits, filtering by
 * user, and in-place updates such as balance deltas, attempt counts and game results.
 */
package com.welrario.gangugu.data.dao

import android.app.Application
import androidx.room.Room
import com.welrario.gangugu.data.database.GanguDatabase
import com.welrario.gangugu.data.entity.FavoriteGroupEntity
import com.welrario.gangugu.data.entity.MatchHistoryEntity
import com.welrario.gangugu.data.entity.PendingServerOpEntity
import com.welrario.gangugu.data.entity.UserMoveStat
import com.welrario.gangugu.data.entity.UserPerformanceEntity
import com.welrario.gangugu.data.entity.UserProfileEntity
import com.welrario.gangugu.data.entity.UserStoreEntity
import com.welrario.gangugu.data.entity.UserWalletEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GanguDaoQueriesTest {

    /**
     * allowMainThreadQueries lets the DAO calls run on the test thread inside runBlocking. Because
     * the database is in memory, nothing survives close.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GanguDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    @After
    fun close() = db.close()

    @Test
    fun addBalanceChangesOnlyThatWalletByTheDelta() = runBlocking {
        val wallets = db.userWalletDao()
        wallets.upsert(UserWalletEntity("u1", 100L))
        wallets.upsert(UserWalletEntity("u2", 7L))
        // Deltas of +50 and -30 on 100 give 120, and the last updatedAt, 6, is the one kept.
        wallets.addBalance("u1", 50L, updatedAt = 5L)
        wallets.addBalance("u1", -30L, updatedAt = 6L)
        // A delta for a uid with no row creates no row, as the null read below shows.
        wallets.addBalance("nobody", 10L)
        assertEquals(UserWalletEntity("u1", 120L, 6L), wallets.observeByUid("u1").first())
        assertEquals(7L, wallets.getByUid("u2")!!.balance)
        assertNull(wallets.getByUid("nobody"))
    }

    @Test
    fun pendingOpsComeOldestFirstAndCountAttempts() = runBlocking {
        val ops = db.pendingServerOpDao()
        // The ops are enqueued out of order. pendingFor returns u1's ops by createdAt, so a (10)
        // comes before b (20), and u2's c is left out.
        ops.enqueue(PendingServerOpEntity("b", "u1", "MATCH_RESULT", "{}", createdAt = 20L))
        ops.enqueue(PendingServerOpEntity("a", "u1", "WALLET_CHANGE", "{}", createdAt = 10L))
        ops.enqueue(PendingServerOpEntity("c", "u2", "WALLET_CHANGE", "{}", createdAt = 5L))
        assertEquals(listOf("a", "b"), ops.pendingFor("u1").map { it.id })

        // Two attempts bring the count to 2. The second call's null error replaces "offline", and
        // lastAttemptAt becomes 40.
        ops.markAttempt("a", now = 30L, error = "offline")
        ops.markAttempt("a", now = 40L, error = null)
        val a = ops.pendingFor("u1").first()
        assertEquals(Triple(2, 40L, null), Triple(a.attempts, a.lastAttemptAt, a.lastError))

        ops.delete("a")
        assertEquals(listOf("b"), ops.pendingFor("u1").map { it.id })
        // Deleting a leaves u2's single op, c, in place.
        assertEquals(1, ops.observeCountFor("u2").first())
    }

    @Test
    fun hardBotStreakIsWrittenToAndReadFromThePerformanceRow() = runBlocking {
        val performance = db.userPerformanceDao()
        // With no performance row yet, the streak reads as null.
        assertNull(performance.getHardBotStreak())
        performance.upsert(UserPerformanceEntity("u1", 3, 2, 1, 2, 9, 4, 1, 0, 0, 0, 0, 3, 2, 0))
        // updateHardBotStreak and getHardBotStreak take no uid. With u1 as the only row, the 4 is
        // written to and read from that row.
        performance.updateHardBotStreak(4)
        assertEquals(4, performance.getHardBotStreak())
        assertEquals(4, performance.getByUid("u1")!!.hardBotStreak)
        // getByUids skips ids that have no row, so u9 adds nothing.
        assertEquals(listOf("u1"), performance.getByUids(listOf("u1", "u9")).map { it.uid })
    }

    @Test
    fun favouriteGroupsAreListedPerUserNewestFirst() = runBlocking {
        val groups = db.favoriteGroupDao()
        groups.upsertAll(
            listOf(
                FavoriteGroupEntity("g1", "u1", "Old", listOf("ann", "bo"), 5, 1L, updatedAt = 1L),
                FavoriteGroupEntity("g2", "u1", "New", listOf("cy"), 6, 2L, updatedAt = 2L),
                FavoriteGroupEntity("g3", "u2", "Other", emptyList(), 5, 3L, updatedAt = 3L),
            ),
        )
        // g3 belongs to u2 and is left out. g2 (updatedAt 2) comes before g1 (updatedAt 1).
        val mine = groups.getByUserId("u1").first()
        assertEquals(listOf("g2", "g1"), mine.map { it.id })
        // The player list comes back in the order it was written.
        assertEquals(listOf("ann", "bo"), mine[1].players)

        groups.delete("u2", "g1") // another user's id: nothing goes
        groups.delete("u1", "g2")
        assertEquals(listOf("g1"), groups.getByUserIdSync("u1").map { it.id })
    }

    @Test
    fun matchHistoryIsNewestFirstAndLimited() = runBlocking {
        val history = db.matchHistoryDao()
        // Times 10, 30 and 20 go to m0, m1 and m2. Newest first gives m1 (30) then m2 (20), and
        // the limit of 2 drops m0.
        listOf(10L, 30L, 20L).forEachIndexed { i, time ->
            history.insert(MatchHistoryEntity("m$i", "u1", "bot", "WIN", 12, 5L, time))
        }
        assertEquals(listOf("m1", "m2"), history.getRecentByUserIdSync("u1", limit = 2).map { it.matchId })
        // Without a limit, all three of u1's matches come back.
        assertEquals(3, history.getRecentByUserId("u1").first().size)
    }

    @Test
    fun moveStatsCountClicksAndTakeTheGameResult() = runBlocking {
        val moves = db.userMoveDao()
        fun move(number: Int, difficulty: String, time: Long, game: String) = UserMoveStat(
            clickedNumber = number, turnIndex = 0, gameMode = "bot", difficulty = difficulty,
            gridSize = 5, timestamp = time, winResult = 0, gameId = game,
        )
        // After the two single inserts, 3 has three clicks and 7 has two, and the expected list
        // puts them in that order.
        moves.insertAll(listOf(move(7, "Hard", 1L, "g1"), move(7, "Easy", 2L, "g2"), move(3, "Hard", 3L, "g1")))
        moves.insert(move(3, "Hard", 4L, "g1"))
        moves.insert(move(3, "Hard", 5L, "g1"))

        assertEquals(listOf(NumberFrequency(3, 3), NumberFrequency(7, 2)), moves.getNumberClickFrequency("bot"))
        // Filtering by Easy leaves only the one g2 click on 7.
        assertEquals(listOf(NumberFrequency(7, 1)), moves.getNumberClickFrequencyByDifficulty("bot", "Easy"))
        // The two newest moves come back newest first: timestamps 5 and 4.
        assertEquals(listOf(5L, 4L), moves.getRecentMoves(2).first().map { it.timestamp })

        // This sets winResult to 1 on every g1 move, which covers all four Hard moves; g2's Easy
        // move keeps 0.
        moves.updateGameResult("g1", 1)
        assertEquals(listOf(1, 1, 1, 1), moves.getMovesByModeAndDifficulty("bot", "Hard").first().map { it.winResult })
        assertEquals(listOf(0), moves.getMovesByModeAndDifficulty("bot", "Easy").first().map { it.winResult })
    }

    @Test
    fun profileSettingsAndStoreRowsAreKeptPerUid() = runBlocking {
        // After the upsert, deleting the row makes the flow emit null for u1.
        db.userProfileDao().upsert(UserProfileEntity("u1", "Ann", null, "GOLD"))
        db.userProfileDao().deleteByUid("u1")
        assertNull(db.userProfileDao().observeByUid("u1").first())

        // The stored row compares equal after the round trip, including its list fields.
        val store = UserStoreEntity("u1", listOf("dark", "sea"), "sea", emptyList(), "", true, false, false, true, false, 1, 2, 3)
        db.userStoreDao().upsert(store)
        assertEquals(store, db.userStoreDao().getByUid("u1"))
    }
}
