package com.welrario.gangugu.data.entity

/**
 * Only id and gameId have defaults; every other field must be passed.
 */
data class UserMoveStat(
    val id: Long = 0,
    val clickedNumber: Int,
    val turnIndex: Int,
    val gameMode: String,
    val difficulty: String,
    val gridSize: Int,
    val timestamp: Long,
    val winResult: Int,
    val gameId: String = ""
)
