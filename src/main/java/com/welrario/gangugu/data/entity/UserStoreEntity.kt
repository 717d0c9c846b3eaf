package com.welrario.gangugu.data.entity

/**
 * updatedAt defaults to creation time in epoch milliseconds; copy() keeps the old stamp unless
 * given one.
 */
data class UserStoreEntity(
    val uid: String,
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
