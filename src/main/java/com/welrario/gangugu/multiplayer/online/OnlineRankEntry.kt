/*
 * Pairs a player id with an integer rank, defaulting to an empty id and zero.
 */
package com.welrario.gangugu.multiplayer.online

data class OnlineRankEntry(
    val playerId: String = "",
    val rank: Int = 0
)
