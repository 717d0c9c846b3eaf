/*
 * Holds store state: owned and applied themes and grids, feature flags, and counts of three
 * consumables.
 */
package com.welrario.gangugu.domain.repository

data class StoreData(
    val themesOwned: List<String>,
    val themeApplied: String,
    val gridOwned: List<String>,
    val gridApplied: String,
    val seeBotGrid: Boolean,
    val manualGrid: Boolean,
    val increaseGrid: Boolean,
    val quickOnline: Boolean,
    val multiplayerOnline: Boolean,
    val consumableAi: Int,
    val consumableEt: Int,
    val consumableSpy: Int
)
