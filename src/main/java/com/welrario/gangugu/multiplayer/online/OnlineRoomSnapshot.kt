/*
 * Groups a room's state, player list and game state into one value, with the pending-writes flag
 * defaulting to false.
 */
package com.welrario.gangugu.multiplayer.online

data class OnlineRoomSnapshot(
    val room: OnlineRoomState,
    val players: List<OnlinePlayer>,
    val gameState: OnlineGameState,
    val roomHasPendingWrites: Boolean = false
)
