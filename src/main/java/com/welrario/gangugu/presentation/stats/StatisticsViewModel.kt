/*
 * Builds the statistics screen state from the signed-in profile. Each new profile switches to that
 * uid's performance, match history and world ranking, merged into one state held by the ViewModel.
 * The ranking is fetched again each time the user's balance changes.
 */
package com.welrario.gangugu.presentation.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.domain.repository.AuthRepository
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.monetization.data.MonetizationRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class StatisticsViewModel @Inject constructor(
    private val userDataRepository: UserDataRepository,
    private val authRepository: AuthRepository,
    private val monetizationRepository: MonetizationRepository
) : ViewModel() {
    /**
     * flatMapLatest cancels the previous uid's flows when the profile changes, so data from two
     * users never mixes. stateIn keeps the upstream running for 5 seconds after the last collector
     * leaves and starts in the loading state.
     */
    val uiState: StateFlow<StatisticsUiState> = authRepository.getCurrentProfile()
        .flatMapLatest { profile ->
            val uid = profile?.uid
            // With no profile, or a profile without a uid, a single non-loading state with default
            // fields is emitted.
            if (uid == null) {
                flowOf(StatisticsUiState(isLoading = false))
            } else {
                // combine waits until all three sources have emitted once. After that, any new
                // value rebuilds the whole state from the latest of each.
                combine(
                    userDataRepository.observePerformance(uid),
                    userDataRepository.observeMatchHistory(uid, 20),
                    rankingFlow(uid)
                ) { performance, matchHistory, ranking ->
                    StatisticsUiState(
                        performance = performance,
                        matchHistory = matchHistory,
                        ranking = ranking.snapshot,
                        rankingError = ranking.error,
                        isLoading = false,
                        isRankingLoading = ranking.isLoading
                    )
                }.onStart {
                    // The loading state covers the wait for combine's first value, including after
                    // a switch to another uid.
                    emit(StatisticsUiState(isLoading = true, isRankingLoading = true))
                }
            }
        }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            StatisticsUiState(isLoading = true, isRankingLoading = true)
        )

    // Reloads the world ranking whenever the user's balance changes.
    private fun rankingFlow(uid: String): Flow<RankingLoadState> = userDataRepository
        .observeBalance(uid)
        .distinctUntilChanged()
        .flatMapLatest {
            // flatMapLatest cancels an unfinished fetch when the balance changes again, so only
            // the newest result is shown.
            flow {
                emit(RankingLoadState(isLoading = true))
                // A failure with a null message falls back to the fixed text.
                monetizationRepository.getWorldRanking().fold(
                    onSuccess = { snapshot ->
                        emit(RankingLoadState(snapshot = snapshot, isLoading = false))
                    },
                    onFailure = { error ->
                        emit(
                            RankingLoadState(
                                error = error.message ?: "World ranking is unavailable right now.",
                                isLoading = false
                            )
                        )
                    }
                )
            }
        }
}
