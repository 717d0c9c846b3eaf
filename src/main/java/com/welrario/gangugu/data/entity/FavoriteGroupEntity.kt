package com.welrario.gangugu.data.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Room Entity for Favorite Groups
 */
@Entity(tableName = "favorite_groups", indices = [Index("userId")])
data class FavoriteGroupEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val roomName: String,
    val players: List<String>,
    val gridSize: Int,
    val lastPlayed: Long,  // in milliseconds
    val updatedAt: Long = System.currentTimeMillis()
)
