package com.welrario.gangugu.core.model

import androidx.compose.runtime.Immutable

/**
 * Feature toggles.
 */
@Immutable
data class FeatureFlags(
    /**
     * Reveal an opponent bot's grid as that bot does its turn. Off by default.
     */
    val seeBotGrid: Boolean = false,
    /**
     * Opponents use the calibrated bot profile. On by default.
     */
    val botCalibratorEnabled: Boolean = true,
)
