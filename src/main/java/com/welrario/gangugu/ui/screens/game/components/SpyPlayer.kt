package com.welrario.gangugu.ui.screens.game.components

/**
 * One row of the spy dialog's player list; id is the player id the caller looks the board up by.
 */
internal data class SpyPlayer(
    val id: String,
    val name: String
)
