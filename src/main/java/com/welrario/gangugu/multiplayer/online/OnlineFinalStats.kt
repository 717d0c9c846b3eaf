/*
 * Immutable end-of-game counts; every field defaults to zero when omitted.
 */
package com.welrario.gangugu.multiplayer.online

data class OnlineFinalStats(
    val linesCount: Int = 0,
    val count5: Int = 0,
    val count4: Int = 0,
    val count3: Int = 0,
    val count2: Int = 0
)
