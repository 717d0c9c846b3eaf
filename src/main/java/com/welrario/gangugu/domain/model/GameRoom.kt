/*
 * Shared room state: grid size, status, players in a string-keyed map, the current turn, called
 * numbers, number pool and a turn deadline.
 */
package com.welrario.gangugu.domain.model

data class GameRoom(
    val roomId: String = "",
    val gridSize: Int = 5,
    val status: GameStatus = GameStatus.WAITING,
    val players: Map<String, Player> = emptyMap(),
    val currentTurnUid: String = "",
    val lastCalledNumber: Int? = null,
    val calledNumbers: List<Int> = emptyList(), // history of called numbers
    val numberPool: List<Int> = emptyList(),
    val turnDeadlineTimestamp: Long = 0L
)
