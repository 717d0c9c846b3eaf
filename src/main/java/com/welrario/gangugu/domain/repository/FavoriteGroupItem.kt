package com.welrario.gangugu.domain.repository

/** 즐겨찾기에 저장된 그룹 멤버 조합 */
data class FavoriteGroupItem(
    val id: String,
    val roomName: String,
    val players: List<String>,
    val gridSize: Int,
    val lastPlayed: Long
)
