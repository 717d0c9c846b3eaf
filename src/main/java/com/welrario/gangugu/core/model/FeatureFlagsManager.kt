package com.welrario.gangugu.core.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the in-memory [FeatureFlags], exposed as [flags]. */
object FeatureFlagsManager {
    /**
     * Starts from FeatureFlags() defaults, so seeBotGrid is off and the calibrator on until
     * changed.
     */
    private val _flags = MutableStateFlow(FeatureFlags())
    val flags: StateFlow<FeatureFlags> = _flags.asStateFlow()

    /** Mirrors a stored [FeatureFlags.seeBotGrid] value in memory. */
    fun updateFromStore(seeBotGrid: Boolean) {
        // copy() keeps the other flags, and an unchanged value emits nothing.
        _flags.value = _flags.value.copy(seeBotGrid = seeBotGrid)
    }

    /** Turns the calibrated bot profile on or off. */
    fun setBotCalibratorEnabled(enabled: Boolean) {
        _flags.value = _flags.value.copy(botCalibratorEnabled = enabled)
    }
}
