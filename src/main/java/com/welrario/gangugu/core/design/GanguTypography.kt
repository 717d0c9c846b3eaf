package com.welrario.gangugu.core.design

import androidx.compose.ui.text.TextStyle

/**
 * Custom Gangugu typography tokens.
 */
data class GanguTypography(
    /** Large headline */
    val h1: TextStyle,
    /** Section headline */
    val h2: TextStyle,
    /** Subsection headline */
    val h3: TextStyle,
    /** Primary body text */
    val bodyLarge: TextStyle,
    /** Secondary body text */
    val bodyMedium: TextStyle,
    /** Button labels */
    val button: TextStyle,
    /** Small text */
    val labelSmall: TextStyle,
)
