package com.welrario.gangugu.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Private top-level class, so it is visible only within this file.
 */
private data class TierVisualConfig(
    val title: String,
    val subtitle: String,
    val icon: String,
    val primaryColor: Color,
    val secondaryColor: Color,
    val confettiColors: List<Int>
)
