/*
 * Immutable holder of five integer counts, each defaulting to zero when omitted.
 */
package com.welrario.gangugu.multiplayer

data class MultiplayerFinalStats(
    val linesCount: Int = 0,
    val count5: Int = 0,
    val count4: Int = 0,
    val count3: Int = 0,
    val count2: Int = 0
)
