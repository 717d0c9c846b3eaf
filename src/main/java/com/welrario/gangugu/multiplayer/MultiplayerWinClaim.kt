/*
 * Bundles a player's id with the line, marked and colored counts they claim.
 */
package com.welrario.gangugu.multiplayer

data class MultiplayerWinClaim(
    val playerId: String,
    val linesCount: Int,
    val markedCount: Int,
    val coloredCount: Int,
)
