/*
 * Defines the schema migrations 1→2 through 6→7 that DatabaseModule registers with Room. The first
 * step creates the user tables, match history and favorite groups along with their indexes. Later
 * steps only add columns with defaults or one new table, so rows already on disk stay valid. Each
 * object runs plain SQL on the open database. Room checks the resulting schema against its
 * entities after migrating, so these column definitions must match them exactly.
 */
@file:JvmName("DatabaseModuleKt")

package com.welrario.gangugu.di

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * IF NOT EXISTS on every table and index stops this step from failing when some objects already
 * exist, but an existing table keeps whatever columns it already had.
 */
internal val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS user_profile (
                uid TEXT PRIMARY KEY NOT NULL,
                displayName TEXT NOT NULL,
                email TEXT,
                accountType TEXT NOT NULL,
                updatedAt INTEGER NOT NULL
            )
            """.trimIndent()
        )
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS user_wallet (
                uid TEXT PRIMARY KEY NOT NULL,
                balance INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL
            )
            """.trimIndent()
        )
        // soundEnabled and the other flag or counter columns are INTEGER, since SQLite has no
        // boolean type.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS user_settings (
                uid TEXT PRIMARY KEY NOT NULL,
                language TEXT NOT NULL,
                soundEnabled INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL
            )
            """.trimIndent()
        )
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS user_store (
                uid TEXT PRIMARY KEY NOT NULL,
                themesOwned TEXT NOT NULL,
                themeApplied TEXT NOT NULL,
                gridOwned TEXT NOT NULL,
                gridApplied TEXT NOT NULL,
                manualGrid INTEGER NOT NULL,
                increaseGrid INTEGER NOT NULL,
                quickOnline INTEGER NOT NULL,
                multiplayerOnline INTEGER NOT NULL,
                consumableAi INTEGER NOT NULL,
                consumableEt INTEGER NOT NULL,
                consumableSpy INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL
            )
            """.trimIndent()
        )
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS user_performance (
                uid TEXT PRIMARY KEY NOT NULL,
                totalMatches INTEGER NOT NULL,
                wins INTEGER NOT NULL,
                losses INTEGER NOT NULL,
                bestStreak INTEGER NOT NULL,
                bestWinMoves INTEGER NOT NULL,
                currentStreak INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL
            )
            """.trimIndent()
        )
        // match_history and favorite_groups key rows by their own id rather than the user, so one
        // user may own many rows; the userId and timestamp indexes serve lookups on those columns.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS match_history (
                matchId TEXT PRIMARY KEY NOT NULL,
                userId TEXT NOT NULL,
                type TEXT NOT NULL,
                result TEXT NOT NULL,
                moves INTEGER NOT NULL,
                coinsChange INTEGER NOT NULL,
                timestamp INTEGER NOT NULL,
                opponent TEXT NOT NULL
            )
            """.trimIndent()
        )
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS index_match_history_userId ON match_history(userId)"
        )
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS index_match_history_timestamp ON match_history(timestamp)"
        )
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS favorite_groups (
                id TEXT PRIMARY KEY NOT NULL,
                userId TEXT NOT NULL,
                roomName TEXT NOT NULL,
                players TEXT NOT NULL,
                gridSize INTEGER NOT NULL,
                lastPlayed INTEGER NOT NULL,
                updatedAt INTEGER NOT NULL
            )
            """.trimIndent()
        )
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS index_favorite_groups_userId ON favorite_groups(userId)"
        )
    }
}

internal val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite needs a default value when adding a NOT NULL column to a table that may already
        // hold rows; 0 fills the existing ones.
        db.execSQL(
            "ALTER TABLE user_store ADD COLUMN seeBotGrid INTEGER NOT NULL DEFAULT 0"
        )
    }
}

internal val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // One statement per column, because SQLite's ALTER TABLE adds only one column at a time;
        // every existing user starts each counter at 0.
        db.execSQL("ALTER TABLE user_performance ADD COLUMN botEasyMatches INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE user_performance ADD COLUMN botEasyWins INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE user_performance ADD COLUMN botNormalMatches INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE user_performance ADD COLUMN botNormalWins INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE user_performance ADD COLUMN botHardMatches INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE user_performance ADD COLUMN botHardWins INTEGER NOT NULL DEFAULT 0")
    }
}

internal val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // As with the other added columns, rows that already exist get 0 here.
        db.execSQL(
            "ALTER TABLE user_performance ADD COLUMN worldRank INTEGER NOT NULL DEFAULT 0"
        )
    }
}

internal val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "ALTER TABLE user_performance ADD COLUMN bestWinRemainingMoves INTEGER NOT NULL DEFAULT 0"
        )
    }
}

internal val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // attempts and lastAttemptAt default to 0 and lastError may be NULL, so a new op can be
        // inserted with only its id, user, type, payload and creation time.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS pending_server_ops (
                id TEXT PRIMARY KEY NOT NULL,
                userId TEXT NOT NULL,
                opType TEXT NOT NULL,
                payloadJson TEXT NOT NULL,
                createdAt INTEGER NOT NULL,
                attempts INTEGER NOT NULL DEFAULT 0,
                lastAttemptAt INTEGER NOT NULL DEFAULT 0,
                lastError TEXT
            )
            """.trimIndent()
        )
        // This index serves queries that filter pending ops by userId.
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS index_pending_server_ops_userId ON pending_server_ops(userId)"
        )
    }
}
