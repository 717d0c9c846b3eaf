/*
 * Holds schema migrations: MIGRATION_7_8 adds hardBotStreak to user_performance and creates
 * user_move_stats if it does not already exist. JvmName fixes the Java-facing class name.
 */
@file:JvmName("GanguDatabaseKt")

package com.welrario.gangugu.data.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migrations
 */
val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite cannot add a NOT NULL column without a default, so existing rows get 0 here.
        db.execSQL("ALTER TABLE user_performance ADD COLUMN hardBotStreak INTEGER NOT NULL DEFAULT 0")
        // No earlier step creates the move log that UserMoveDao writes; columns as in UserMoveStat.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS user_move_stats (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                clickedNumber INTEGER NOT NULL,
                turnIndex INTEGER NOT NULL,
                gameMode TEXT NOT NULL,
                difficulty TEXT NOT NULL,
                gridSize INTEGER NOT NULL,
                timestamp INTEGER NOT NULL,
                winResult INTEGER NOT NULL,
                gameId TEXT NOT NULL
            )
            """.trimIndent()
        )
    }
}
