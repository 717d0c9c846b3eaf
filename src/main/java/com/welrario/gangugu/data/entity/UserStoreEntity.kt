/*
 * Defines the Room table user_store, with one row per uid holding owned and applied themes and
 * grids, feature flags, three consumable counts and a timestamp.
 */
package com.welrario.gangugu.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * updatedAt defaults only at construction, so copy() keeps the old timestamp unless it is passed
 * again.
 */
@Entity(tableName = "user_store")
data class UserStoreEntity(
    @PrimaryKey val uid: String,
    val themesOwned: List<String>,
    val themeApplied: String,
    val gridOwned: List<String>,
    val gridApplied: String,
    val seeBotGrid: Boolean,
    val manualGrid: Boolean,
    val increaseGrid: Boolean,
    val quickOnline: Boolean,
    val multiplayerOnline: Boolean,
    val consumableAi: Int,
    val consumableEt: Int,
    val consumableSpy: Int,
    val updatedAt: Long = System.currentTimeMillis()
)
