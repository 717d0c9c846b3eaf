package com.welrario.gangugu.data.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Room Entity for Match History (Local)
 */
@Entity(tableName = "match_history", indices = [Index("userId"), Index("timestamp")])
data class MatchHistoryEntity(
    @PrimaryKey val matchId: String,
    val userId: String,
    val type: String,
    val result: String,
    val moves: Int,
    val coinsChange: Long,  // Positive or negative
    val timestamp: Long,
    val opponent: String = ""
)
