/*
 * Bundles three integer counts with a MultiplayerFinalStats value into one immutable result
 * holder.
 */
package com.welrario.gangugu.multiplayer

data class MultiplayerBoardEvaluation(
    val linesCount: Int,
    val markedCount: Int,
    val coloredCount: Int,
    val finalStats: MultiplayerFinalStats
)
