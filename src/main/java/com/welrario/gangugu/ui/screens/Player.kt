/*
 * Immutable player record; by default a player is neither premium nor host, bets 200, and has
 * manual grid off and unfilled.
 */
package com.welrario.gangugu.ui.screens

data class Player(
    val id: String,
    val name: String,
    val isReady: Boolean,
    val isPremium: Boolean = false,
    val isHost: Boolean = false,
    val bet: Int = 200,
    val isManualGridEnabled: Boolean = false,
    val isGridFilled: Boolean = false
)
