/*
 * Provides the game setup screen with the live wallet balance, a daily quota of seven rewarded-ad
 * top-ups, and the fixed amounts required to enter bot or quick online matches. The balance comes
 * straight from the wallet service, and the remaining-ads count is recomputed from the local daily
 * counter at init and after each top-up attempt. A top-up checks the quota, credits 250, and
 * counts the ad only when the credit succeeds.
 */
package com.welrario.gangugu.presentation.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.game.ai.GanguBotDifficulty
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class GameSetupViewModel @Inject constructor(
    private val walletService: WalletService,
    private val economyLocalStore: EconomyLocalStore
) : ViewModel() {

    /**
     * Reads 0 until the wallet emits; the upstream stays collected for five seconds after the last
     * subscriber leaves.
     */
    val balance: StateFlow<Long> = walletService.observeBalance()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0L)

    /**
     * Shows the full quota of 7 until the first refresh reads today's count.
     */
    private val _topupAdsRemaining = MutableStateFlow(7)
    val topupAdsRemaining: StateFlow<Int> = _topupAdsRemaining.asStateFlow()

    init {
        refreshTopupAdsRemaining()
    }

    fun requiredLossForBot(difficultyLabel: String): Long {
        // The when is exhaustive over the three difficulties, so no else branch is needed.
        return when (GanguBotDifficulty.fromString(difficultyLabel)) {
            GanguBotDifficulty.EASY -> 30L
            GanguBotDifficulty.NORMAL -> 80L
            GanguBotDifficulty.HARD -> 220L
        }
    }

    fun requiredLossForOnlineQuick(): Long = 200L

    fun refreshTopupAdsRemaining() {
        viewModelScope.launch {
            val userId = walletService.currentUserKey()
            val used = economyLocalStore.getDailyCountToday(userId, "topup_ad")
            // Clamped so a count above the quota, such as 9 used, shows 0 rather than -2.
            _topupAdsRemaining.value = (7 - used).coerceAtLeast(0)
        }
    }

    fun watchAdTopup250() {
        viewModelScope.launch {
            val userId = walletService.currentUserKey()
            // Only checks the quota here; the count is recorded separately below.
            val consumed = economyLocalStore.canConsumeDailyCount(
                userId,
                "topup_ad",
                7
            )
            if (!consumed) {
                refreshTopupAdsRemaining()
                return@launch
            }

            val topupResult = walletService.updateBalance(
                WalletChangeReason.AD_REWARD,
                250L
            )
            // A failed wallet update leaves the ad uncounted, so the quota is not spent.
            if (topupResult.isSuccess) {
                economyLocalStore.consumeDailyCount(userId, "topup_ad")
            }
            refreshTopupAdsRemaining()
        }
    }
}
