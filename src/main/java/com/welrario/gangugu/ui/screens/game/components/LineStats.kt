/*
 * Holds how many board lines have 2, 3, 4, or 5 or more marked cells.
 */
package com.welrario.gangugu.ui.screens.game.components

internal data class LineStats(
    val count2: Int,
    val count3: Int,
    val count4: Int,
    val count5Plus: Int
)
