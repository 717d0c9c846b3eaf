package com.welrario.gangugu.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Per-tier look of the special victory screen, which builds one for each streak tier.
 */
internal data class TierVisualConfig(
    val title: String,
    val subtitle: String,
    val icon: String,
    val primaryColor: Color,
    val secondaryColor: Color,
    val confettiColors: List<Int>
)
