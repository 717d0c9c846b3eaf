package com.welrario.gangugu.domain.repository

/**
 * Immutable input model for partial store updates.
 */
data class StoreUpdate(
    val themesOwned: List<String>? = null,
    val themeApplied: String? = null,
    val gridOwned: List<String>? = null,
    val gridApplied: String? = null,
    val seeBotGrid: Boolean? = null,
    val manualGrid: Boolean? = null,
    val increaseGrid: Boolean? = null,
    val quickOnline: Boolean? = null,
    val multiplayerOnline: Boolean? = null,
    val consumableAi: Int? = null,
    val consumableEt: Int? = null,
    val consumableSpy: Int? = null,
)
