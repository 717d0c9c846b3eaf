/*
 * Bundles an optional world ranking snapshot, an optional error message and a loading flag into
 * one immutable value.
 */
package com.welrario.gangugu.presentation.stats

import com.welrario.gangugu.monetization.model.WorldRankingSnapshot

internal data class RankingLoadState(
    val snapshot: WorldRankingSnapshot? = null,
    val error: String? = null,
    val isLoading: Boolean = false
)
