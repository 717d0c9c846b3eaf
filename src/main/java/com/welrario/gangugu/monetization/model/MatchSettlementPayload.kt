/*
 * Groups one match's type, result, move count, coin change, opponent and nullable bot difficulty.
 */
package com.welrario.gangugu.monetization.model

data class MatchSettlementPayload(
    val type: String,
    val result: String,
    val moves: Int,
    val coinsChange: Long,
    val opponent: String,
    val botDifficulty: String?,
)
