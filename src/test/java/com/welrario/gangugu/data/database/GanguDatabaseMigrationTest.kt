/*
 * Checks that the database DatabaseModule provides upgrades an old file without losing its rows,
 * and that a new file starts at schema version 8. The first test builds a version-1 SQLite file by
 * hand, then lets the provider open it so Room runs the migrations. It reads the rows back through
 * the DAOs and writes to tables added by later versions. The second test opens the provider's
 * database without preparing a file. Both close the database at the end.
 */
package com.welrario.gangugu.data.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import com.welrario.gangugu.data.entity.PendingServerOpEntity
import com.welrario.gangugu.data.entity.UserMoveStat
import com.welrario.gangugu.di.DatabaseModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GanguDatabaseMigrationTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun versionOneFileIsMigratedToEightKeepingItsRows() {
        // A version-1 file with two of the tables migration 1->2 leaves alone when present, in
        // the form it writes them.
        val file = context.getDatabasePath("gangugu_database").apply { parentFile?.mkdirs() }
        // use closes the raw connection before Room opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE user_wallet (uid TEXT PRIMARY KEY NOT NULL, balance INTEGER NOT NULL, updatedAt INTEGER NOT NULL)")
            db.execSQL(
                "CREATE TABLE user_performance (uid TEXT PRIMARY KEY NOT NULL, totalMatches INTEGER NOT NULL, " +
                    "wins INTEGER NOT NULL, losses INTEGER NOT NULL, bestStreak INTEGER NOT NULL, " +
                    "bestWinMoves INTEGER NOT NULL, currentStreak INTEGER NOT NULL, updatedAt INTEGER NOT NULL)",
            )
            db.execSQL("INSERT INTO user_wallet VALUES (?, ?, ?)", arrayOf<Any>("u1", 250L, 1L))
            db.execSQL("INSERT INTO user_performance VALUES (?, ?, ?, ?, ?, ?, ?, ?)", arrayOf<Any>("u1", 9, 6, 3, 4, 12, 2, 1L))
            // Setting user_version to 1 is what makes Room treat the file as version 1 and run
            // each migration from there up to 8.
            db.version = 1
        }

        val database = DatabaseModule.provideGanguDatabase(context)
        runBlocking {
            assertEquals(250L, database.userWalletDao().getByUid("u1")!!.balance)
            val performance = database.userPerformanceDao().getByUid("u1")!!
            // hardBotStreak, the seventh value, is not in the version-1 table, so the migrated row
            // reads 0 for it while the other six values come through unchanged.
            assertEquals(
                listOf(9, 6, 3, 4, 12, 2, 0),
                performance.run { listOf(totalMatches, wins, losses, bestStreak, bestWinMoves, currentStreak, hardBotStreak) },
            )
            // The tables added by later versions are there too.
            database.pendingServerOpDao().enqueue(PendingServerOpEntity("op", "u1", "WALLET_CHANGE", "{}"))
            // pendingFor returns the operation just enqueued for u1, so one row shows the insert
            // reached the new table.
            assertEquals(1, database.pendingServerOpDao().pendingFor("u1").size)
            database.userMoveDao().insert(
                UserMoveStat(clickedNumber = 5, turnIndex = 0, gameMode = "bot", difficulty = "Hard", gridSize = 5, timestamp = 1L, winResult = 0),
            )
            assertEquals(1, database.userMoveDao().getTotalMoveCount())
        }
        database.close()
    }

    @Test
    fun newFileOpensAtVersionEight() {
        val database = DatabaseModule.provideGanguDatabase(context)
        // The version on the writable database is SQLite's user_version, which Room sets to the
        // schema version when it creates the file.
        assertEquals(8, database.openHelper.writableDatabase.version)
        database.close()
    }
}
