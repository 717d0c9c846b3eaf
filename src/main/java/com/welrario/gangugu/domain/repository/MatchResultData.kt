package com.welrario.gangugu.domain.repository

/** 매치 결과 데이터 */
data class MatchResultData(
    val matchId: String,
    val type: String,
    val result: String,
    val moves: Int,
    val coinsChange: Long,
    val opponent: String = "",
    val botDifficulty: String? = null,
    val boardCellCount: Int? = null,
    val resolvedBalance: Long? = null
)
