/*
 * Holds everything the statistics screen shows as one immutable value, starting with no data and
 * nothing loading.
 */
package com.welrario.gangugu.presentation.stats

import com.welrario.gangugu.domain.repository.MatchHistoryItem
import com.welrario.gangugu.domain.repository.PerformanceData
import com.welrario.gangugu.monetization.model.WorldRankingSnapshot

data class StatisticsUiState(
    val performance: PerformanceData? = null,
    val matchHistory: List<MatchHistoryItem> = emptyList(),
    val ranking: WorldRankingSnapshot? = null,
    val rankingError: String? = null,
    val isLoading: Boolean = false,
    val isRankingLoading: Boolean = false
)
