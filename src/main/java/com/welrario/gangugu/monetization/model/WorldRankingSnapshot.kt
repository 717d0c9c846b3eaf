/*
 * Immutable ranking view with user count, the user's rank, a nullable currentUser entry and a list
 * of top entries.
 */
package com.welrario.gangugu.monetization.model

data class WorldRankingSnapshot(
    val totalUsers: Int,
    val userRank: Int,
    val currentUser: WorldRankingEntry?,
    val topPlayers: List<WorldRankingEntry>,
)
