package com.welrario.gangugu.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * One slice of the daily wheel; DailyWheelScreen builds the segments.
 */
internal data class WheelSegment(
    val reward: Long,
    val weight: Int,
    val color: Color
)
