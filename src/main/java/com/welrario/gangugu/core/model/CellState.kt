/*
 * Pairs a cell's number with called, in-line and winning flags, all false by default.
 */
package com.welrario.gangugu.core.model

data class CellState(
    val number: Int,
    val isCalled: Boolean = false,
    val isParticipatingInLine: Boolean = false,
    val isWinningCell: Boolean = false,
)
