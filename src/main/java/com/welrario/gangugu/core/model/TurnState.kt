package com.welrario.gangugu.core.model

/**
 * 게임 턴 상태를 나타내는 데이터 클래스
 */
data class TurnState(
    val turnNumber: Int = 0,
    val history: List<Int> = emptyList() // 턴별 히스토리 저장
)
