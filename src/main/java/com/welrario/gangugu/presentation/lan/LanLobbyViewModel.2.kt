package com.welrario.gangugu.presentation.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.domain.economy.EconomyEngine
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.feature.game.PostGameAdOffer
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

class LanLobbyViewModel(
    private val walletService: WalletService,
    private val economyLocalStore: EconomyLocalStore
) : ViewModel() {

    private val _roomState = MutableStateFlow<LanRoomState?>(null)

    private val _multiplayerEconomy = MutableStateFlow(MultiplayerEconomyState())

    fun settleMultiplayerEconomy(
        myRank: Int,
        playerCount: Int,
        bet: Int,
        winnerName: String,
        moves: Int,
        isNoWinner: Boolean,
        isEliminated: Boolean
    ) {
        viewModelScope.launch {
            val userKey = walletService.currentUserKey()
            // Stakes outside 200..5000 are clamped, so all payouts and refunds use the clamped
            // bet.
            val safeBet = bet.coerceIn(200, 5000)
            val rank = myRank.coerceAtLeast(1)

            // Streak protection: consecutive last-place finishes soften the payout
            val prevLastLossStreak = economyLocalStore.getMultiplayerLastLossStreak(userKey).toInt()
            val softenerMultiplier = EconomyEngine.multiplayerLossSoftenerMultiplier(prevLastLossStreak)

            val (earned, winStreak) = when {
                // Without a valid player count, no coins are paid, but the streak updates below
                // still run.
                playerCount <= 0 -> 0L to 0
                isEliminated -> {
                    economyLocalStore.resetMultiplayerFirstWinStreak(userKey)
                    0L to 0
                }
                isNoWinner -> {
                    economyLocalStore.resetMultiplayerFirstWinStreak(userKey)
                    (if (rank == 1) safeBet.toLong() else 0L) to 0
                }
                else -> {
                    val streak = if (rank == 1) {
                        (economyLocalStore.getMultiplayerFirstWinStreak(userKey) + 1)
                            .also { economyLocalStore.setMultiplayerFirstWinStreak(userKey, it) }
                    } else {
                        economyLocalStore.resetMultiplayerFirstWinStreak(userKey)
                        0
                    }
                    val base = EconomyEngine.multiplayerBaseEarned(safeBet, playerCount, rank).toDouble()
                        .times(softenerMultiplier)
                    (if (rank == 1 && streak >= 2) {
                        base * EconomyEngine.multiplayerWinStreakMultiplier(streak)
                    } else base).roundToLong() to streak
                }
            }

            // Update last-loss streak for the next match's softener
            val isActualLoss = !isNoWinner && rank == playerCount && !isEliminated
            // An elimination or a no-winner match is never an actual loss here, even in last
            // place, and it resets the stored streak.
            if (isActualLoss) {
                economyLocalStore.setMultiplayerLastLossStreak(userKey, prevLastLossStreak + 1)
            } else {
                economyLocalStore.resetMultiplayerLastLossStreak(userKey)
            }

            // Loss streak tracking
            val newLossStreak = if (isEliminated || rank > 1) {
                (economyLocalStore.getMultiplayerLossStreak(userKey) + 1)
                    .also { economyLocalStore.setMultiplayerLossStreak(userKey, it) }
                    .toInt()
            } else {
                economyLocalStore.resetMultiplayerLossStreak(userKey)
                0
            }
            // True only at exactly 5, so a longer run of non-first finishes is not eligible again
            // until the streak resets.
            val isRankedRefillEligible = newLossStreak == 5

            val multiplayerResult = when {
                isEliminated -> "LOSS"
                isNoWinner && rank == 1 -> "DRAW"
                isNoWinner && rank > 1 -> "LOSS"
                rank == 1 -> "WIN"
                else -> "LOSS"
            }
            val opponentName = roomState.value?.roomName ?: winnerName
            val gridSize = _roomState.value?.gridSize ?: 5
            walletService.saveMatchResult(
                "MULTIPLAYER",
                multiplayerResult,
                moves,
                earned,
                opponentName,
                null,
                gridSize * gridSize
            )

            // Post-game ad offers
            val bonusOffer: PostGameAdOffer? = when {
                isNoWinner -> null
                rank == 1 -> {
                    // 35% of earned, clamped to 50..200: earned 400 gives 140 with the "+140"
                    // label, and earned 0 still offers 50.
                    val bonus = (earned * 0.35).roundToLong().coerceIn(50, 200)
                    PostGameAdOffer(
                        bonusAmount = bonus,
                        label = if (bonus > 100) "Watch Ad to Claim +$bonus Bonus" else "Watch Ad to Double Reward!"
                    )
                }
                // Checked after rank 1, so in a one-player match the win offer takes precedence.
                rank == playerCount -> {
                    val lossAmt = (safeBet - earned).coerceAtLeast(0L)
                    // For example, a bet of 200 with earned 0 is a 200 loss, so the refund is 100.
                    val refund = if (lossAmt >= 100) 100L else 50L
                    PostGameAdOffer(
                        bonusAmount = refund,
                        label = if (refund == 100L) "Watch Ad to Recover +100 Coins" else "Watch Ad to Recover Coins"
                    )
                }
                else -> null
            }

            kotlinx.coroutines.delay(350)
            _multiplayerEconomy.value = MultiplayerEconomyState(
                earned = earned,
                rank = myRank,
                players = playerCount,
                winStreak = winStreak,
                lossStreak = newLossStreak,
                isRankedRefillEligible = isRankedRefillEligible,
                bonusOffer = bonusOffer,
                bonusOfferPending = false,
                bonusOfferSeconds = 0L,
                isSettled = true
            )
            reportMultiplayerEconomy(earned)
        }
    }
}
