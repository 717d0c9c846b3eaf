@file:JvmName("GanguDatabaseKt")

package com.welrario.gangugu.data.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migrations
 */
val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // NOT NULL requires a DEFAULT here, so existing rows start at 0.
        db.execSQL("ALTER TABLE user_performance ADD COLUMN hardBotStreak INTEGER NOT NULL DEFAULT 0")
    }
}
