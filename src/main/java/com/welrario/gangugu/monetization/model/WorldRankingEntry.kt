/*
 * One immutable ranking row that pairs a rank with a user's id, name and coin balance.
 */
package com.welrario.gangugu.monetization.model

data class WorldRankingEntry(
    val rank: Int,
    val userId: String,
    val displayName: String,
    val coinBalance: Long,
)
