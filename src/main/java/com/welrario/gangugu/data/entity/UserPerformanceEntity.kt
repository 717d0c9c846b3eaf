/*
 * Room entity that holds a user's running match totals, win and loss counts, streaks, and matches
 * and wins for each bot difficulty.
 */
package com.welrario.gangugu.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * uid is the primary key, so each user has at most one row; updatedAt defaults to the moment the
 * object is built, not when it is saved.
 */
@Entity(tableName = "user_performance")
data class UserPerformanceEntity(
    @PrimaryKey val uid: String,
    val totalMatches: Int,
    val wins: Int,
    val losses: Int,
    val bestStreak: Int,
    val bestWinMoves: Int,
    val bestWinRemainingMoves: Int,
    val currentStreak: Int,
    val botEasyMatches: Int,
    val botEasyWins: Int,
    val botNormalMatches: Int,
    val botNormalWins: Int,
    val botHardMatches: Int,
    val botHardWins: Int,
    val worldRank: Int,
    val hardBotStreak: Int = 0,
    val updatedAt: Long = System.currentTimeMillis()
)
