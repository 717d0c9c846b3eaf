/*
 * Room entity that stores each user's language and sound preference, keyed by uid.
 */
package com.welrario.gangugu.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because uid is the primary key, each user can have only one settings row.
 */
@Entity(tableName = "user_settings")
data class UserSettingsEntity(
    @PrimaryKey val uid: String,
    val language: String,
    val soundEnabled: Boolean,
    val updatedAt: Long = System.currentTimeMillis()
)
