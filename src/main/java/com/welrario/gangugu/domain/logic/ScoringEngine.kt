/*
 * Scores 1000 per line, 10 per marked cell and 50 for caller privilege, minus one per second used,
 * floored at zero.
 */
package com.welrario.gangugu.domain.logic

object ScoringEngine {
    fun calculateScore(
        lines: Int,
        markedCells: Int,
        timeUsedSeconds: Long,
        hasCallerPrivilege: Boolean
    ): Double {
        var score = (lines * 1000.0) + (markedCells * 10.0)
        if (hasCallerPrivilege) score += 50.0
        score -= timeUsedSeconds
        return score.coerceAtLeast(0.0)
    }
}
