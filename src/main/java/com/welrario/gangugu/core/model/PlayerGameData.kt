/*
 * Holds one player's grid of cell states and progress, starting at zero lines and not eliminated.
 */
package com.welrario.gangugu.core.model

data class PlayerGameData(
    val playerId: String,
    val grid: List<CellState>,
    val completedLines: Int = 0,
    val isEliminated: Boolean = false
)
