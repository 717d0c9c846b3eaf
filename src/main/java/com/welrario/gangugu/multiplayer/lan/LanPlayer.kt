/*
 * Lobby state of one LAN player; bet defaults to 200, and the premium and grid flags default to
 * false.
 */
package com.welrario.gangugu.multiplayer.lan

data class LanPlayer(
    val id: String,
    val name: String,
    val isPremium: Boolean = false,
    val isHost: Boolean,
    val isReady: Boolean,
    val bet: Int = 200,
    val isManualGridEnabled: Boolean = false,
    val isGridFilled: Boolean = false
)
