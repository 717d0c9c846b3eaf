package com.welrario.gangugu.domain.repository

/** 매치 기록 항목 */
data class MatchHistoryItem(
    val matchId: String,
    val type: String,
    val result: String,
    val moves: Int,
    val coinsChange: Long,
    val timestamp: Long,
    val opponent: String
)
