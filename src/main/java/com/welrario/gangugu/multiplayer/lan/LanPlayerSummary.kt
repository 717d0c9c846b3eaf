/*
 * Holds the same fields and defaults as LanPlayer, as its own data class.
 */
package com.welrario.gangugu.multiplayer.lan

data class LanPlayerSummary(
    val id: String,
    val name: String,
    val isPremium: Boolean = false,
    val isHost: Boolean,
    val isReady: Boolean,
    val bet: Int = 200,
    val isManualGridEnabled: Boolean = false,
    val isGridFilled: Boolean = false
)
