package com.welrario.gangugu.core.model

/**
 * Renaming or reordering constants changes their name() and ordinal() values.
 */
enum class TransactionType {
    MATCH_ENTRY_FEE,      // 경기 참가비
    MATCH_WIN_REWARD,     // 경기 승리 보상
    DAILY_BONUS,          // 일일 출석 보상
    STORE_PURCHASE,       // 상점에서 구매
    ADMIN_ADJUSTMENT      // 관리자 지급/회수
}
