/*
 * Groups the colors, shape and sizes that one board style needs: the board frame, cells in
 * unmarked and marked states, the last-called highlight and the timer bar. As a data class it gets
 * value equality and copy(), so a variant can be made from an existing style by overriding single
 * fields.
 */
package com.welrario.gangugu.core.design

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Optional fields default to null, zero dp or false, except the timer bar's height and corner
 * radius, which default to 4 dp; every other field must be passed.
 */
data class BoardStyleConfig(
    val id: String,
    val displayName: String,

    // Board
    val boardBackgroundColor: Color,
    val boardCornerRadius: Dp,
    val boardPadding: Dp,
    val boardBorderColor: Color? = null,
    val boardBorderWidth: Dp = 0.dp,
    val boardElevation: Dp = 0.dp,
    val showGridLineOverlay: Boolean = false,
    val showDecorativeCorners: Boolean = false,

    // Cell
    val cellShape: Shape,
    val cellSpacing: Dp,
    val cellBorderWidth: Dp,

    // Cell — unmarked
    val cellUnmarkedBackground: Color,
    val cellUnmarkedBorder: Color,
    val cellUnmarkedText: Color,

    // Cell — marked
    val cellMarkedBackground: Color,
    val cellMarkedBorder: Color,
    val cellMarkedText: Color,
    val cellMarkedElevation: Dp = 0.dp,

    // Last-called
    val lastCalledRingColor: Color,
    val lastCalledBackgroundTint: Color? = null,
    val lastCalledTextColor: Color? = null,

    // Timer
    val timerTrackColor: Color,
    val timerFillNormal: Color,
    val timerFillWarning: Color,
    val timerFillUrgent: Color,
    val timerHeight: Dp = 4.dp,
    val timerCornerRadius: Dp = 4.dp,
)
