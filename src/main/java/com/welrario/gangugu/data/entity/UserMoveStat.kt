/*
 * Room entity that stores one row per recorded move, tagged with the game mode, difficulty, grid
 * size, turn index, time and win result.
 */
package com.welrario.gangugu.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id defaults to 0 so that Room assigns a new key on insert.
 */
@Entity(tableName = "user_move_stats")
data class UserMoveStat(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val clickedNumber: Int,
    val turnIndex: Int,
    val gameMode: String,
    val difficulty: String,
    val gridSize: Int,
    val timestamp: Long,
    val winResult: Int,
    val gameId: String = ""
)
