/*
 * Pairs a player id with a rank number, nothing more.
 */
package com.welrario.gangugu.multiplayer.lan

data class RankEntry(
    val playerId: String,
    val rank: Int,
)
