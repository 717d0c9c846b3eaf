package com.welrario.gangugu.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Private to this file, so segments are built only here.
 */
private data class WheelSegment(
    val reward: Long,
    val weight: Int,
    val color: Color
)
