/*
 * Tracks a current and best streak plus an optional last-win date string.
 */
package com.welrario.gangugu.core.model

data class Streak(
    val currentStreak: Int = 0,
    val bestStreak: Int = 0,
    val lastWinDate: String? = null
)
