/*
 * Bridges a quick-online multiplayer socket session to the UI and settles the match economy
 * locally. Three collectors started in init mirror the socket manager's search, match and message
 * flows into this class's own state flows. When a match flow reaches FINISHED,
 * settleEconomyIfNeeded saves the result through the wallet, updates the stored win or loss
 * streaks and builds a post-game ad offer, keyed by a matchId#roundId token so each round settles
 * at most once. Player actions go through the manager after balance and sign-in checks, and
 * failures surface as a sound plus a message.
 */
package com.welrario.gangugu.presentation.quickonline

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.data.quickonline.QuickOnlineSocketClientManager
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.welrario.gangugu.feature.game.PostGameAdOffer
import com.welrario.gangugu.monetization.model.toWalletUserMessage
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlineEconomyState
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlineMatchState
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlinePhase
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlineSearchState
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.roundToLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class QuickOnlineViewModel @Inject constructor(
    private val socketClientManager: QuickOnlineSocketClientManager,
    private val userDataRepository: UserDataRepository,
    private val firebaseAuth: FirebaseAuth,
    private val walletService: WalletService,
    private val economyLocalStore: EconomyLocalStore,
    private val soundController: SoundController
) : ViewModel() {

    private val _searchState = MutableStateFlow(QuickOnlineSearchState())
    val searchState: StateFlow<QuickOnlineSearchState> = _searchState.asStateFlow()

    /**
     * Null while no match exists; a null emission also clears the announced match and the economy
     * summary.
     */
    private val _matchState = MutableStateFlow<QuickOnlineMatchState?>(null)
    val matchState: StateFlow<QuickOnlineMatchState?> = _matchState.asStateFlow()

    private val _economyState = MutableStateFlow(QuickOnlineEconomyState())
    val economyState: StateFlow<QuickOnlineEconomyState> = _economyState.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()
    /**
     * Holds the last matchId that played the opponent-found sound, so each match announces once
     * even as its phase changes.
     */
    private var announcedMatchId: String? = null
    /**
     * Blocks a second ad claim while the first is still running; it is cleared in
     * invokeOnCompletion.
     */
    private var adClaimInProgress = false

    init {
        viewModelScope.launch {
            socketClientManager.searchState.collectLatest { state ->
                _searchState.value = state
            }
        }
        viewModelScope.launch {
            socketClientManager.matchState.collectLatest { state ->
                _matchState.value = state
                if (state == null) {
                    announcedMatchId = null
                    _economyState.value = QuickOnlineEconomyState()
                    return@collectLatest
                }
                // The sound fires on the first emission of a new non-blank matchId in FILLING,
                // PLAYING or FINISHED, whichever arrives first.
                if (state.matchId.isNotBlank() &&
                    state.matchId != announcedMatchId &&
                    state.phase in setOf(QuickOnlinePhase.FILLING, QuickOnlinePhase.PLAYING, QuickOnlinePhase.FINISHED)
                ) {
                    announcedMatchId = state.matchId
                    soundController.playQuickOnlineOpponentFound()
                }
                // FINISHED settles; any other phase keeps the current summary only while it still
                // belongs to the same round token, so a replay round (same match, new roundId)
                // starts with an empty economy state.
                if (state.phase == QuickOnlinePhase.FINISHED) {
                    settleEconomyIfNeeded(state)
                } else {
                    val token = roundToken(state)
                    if (_economyState.value.settledRoundToken != token) {
                        _economyState.value = QuickOnlineEconomyState()
                    }
                }
            }
        }
        viewModelScope.launch {
            socketClientManager.message.collectLatest { text ->
                _message.value = text
            }
        }
    }

    fun startSearch(
        gridSize: Int,
        manualGridEnabled: Boolean
    ) {
        viewModelScope.launch {
            val uid = firebaseAuth.currentUser?.uid
            if (uid == null) {
                soundController.playError()
                _message.value = "Sign-in required for quick online."
                return@launch
            }
            // The balance is read once from the wallet flow. This is only a local gate, and no
            // coins are reserved here.
            val requiredCoins = MultiplayerMatchRules.requiredCoinsForBet()
            if (currentBalance() < requiredCoins) {
                soundController.playError()
                _message.value = "You need at least $requiredCoins coins to start quick online."
                return@launch
            }
            // Any exception from the name lookup, the streak read or the socket call lands in
            // onFailure, which shows the exception's message or a network fallback.
            runCatching {
                val displayName = resolveDisplayName(uid)
                val streak = economyLocalStore.getQuickWinStreak(walletService.currentUserKey(), "online")
                // The stored online win streak times 15, clamped to 0..100. For example, a streak
                // of 3 gives 45 and a streak of 7 gives 105, clamped to 100.
                val coinBoostMask = (streak * 15).coerceIn(0, 100)
                socketClientManager.startSearch(
                    playerId = uid,
                    displayName = displayName,
                    gridSize = gridSize,
                    manualGridEnabled = manualGridEnabled,
                    skillEstimate = coinBoostMask
                )
            }.onFailure {
                soundController.playError()
                _message.value = it.message ?: "Network unavailable."
            }
        }
    }

    fun cancelSearch() {
        viewModelScope.launch {
            socketClientManager.cancelSearch()
        }
    }

    fun submitGrid(numbers: List<Int>) {
        viewModelScope.launch {
            runCatching { socketClientManager.submitGrid(numbers) }
                .onFailure {
                    soundController.playError()
                    _message.value = it.message ?: "Network unavailable."
                }
        }
    }

    fun callNumber(number: Int) {
        viewModelScope.launch {
            runCatching { socketClientManager.callNumber(number) }
                .onFailure {
                    soundController.playError()
                    _message.value = it.message ?: "Network unavailable."
                }
        }
    }

    fun requestReplay() {
        viewModelScope.launch {
            val requiredCoins = MultiplayerMatchRules.requiredCoinsForBet()
            if (currentBalance() < requiredCoins) {
                soundController.playError()
                _message.value = "You need at least $requiredCoins coins to play again."
                return@launch
            }
            runCatching { socketClientManager.requestReplay() }
                .onFailure {
                    soundController.playError()
                    _message.value = it.message ?: "Network unavailable."
                }
        }
    }

    fun respondReplay(accepted: Boolean) {
        viewModelScope.launch {
            // A decline skips the balance check, so a player low on coins can still refuse a
            // replay.
            if (accepted) {
                val requiredCoins = MultiplayerMatchRules.requiredCoinsForBet()
                if (currentBalance() < requiredCoins) {
                    soundController.playError()
                    _message.value = "You need at least $requiredCoins coins to play again."
                    return@launch
                }
            }
            runCatching { socketClientManager.respondReplay(accepted) }
                .onFailure {
                    soundController.playError()
                    _message.value = it.message ?: "Network unavailable."
                }
        }
    }

    fun leaveMatch() {
        viewModelScope.launch {
            // The economy summary is reset after the manager has left the match.
            socketClientManager.leaveMatch()
            _economyState.value = QuickOnlineEconomyState()
        }
    }

    fun consumePendingNavigation() {
        socketClientManager.consumePendingNavigation()
    }

    /**
     * Both copies are cleared, because _message is also overwritten by every emission of the
     * manager's message flow.
     */
    fun clearMessage() {
        _message.value = null
        socketClientManager.clearMessage()
    }

    fun acknowledgeConnectionLoss() {
        socketClientManager.acknowledgeConnectionLoss()
        // The manager acknowledges first, then drops its local state.
        socketClientManager.resetLocalState()
    }

    /**
     * Runs only when the current round has an offer that is not yet claimed and no claim is in
     * flight.
     */
    fun claimPostGameAdReward() {
        val offer = _economyState.value.postGameAdOffer ?: return
        if (_economyState.value.postGameAdClaimed || adClaimInProgress) return
        adClaimInProgress = true
        viewModelScope.launch {
            val userKey = walletService.currentUserKey()
            // When the daily limit is reached, the offer is relabelled and marked claimed so the
            // button cannot be retried, and no coins are granted.
            if (!economyLocalStore.canConsumeDailyCount(userKey, DAILY_AD_ACTION, DAILY_AD_LIMIT)) {
                soundController.playError()
                _economyState.update {
                    it.copy(
                        postGameAdOffer = offer.copy(label = "Daily ad limit reached"),
                        postGameAdClaimed = true
                    )
                }
                return@launch
            }
            // The booster is only previewed here. The daily count and the booster are consumed
            // after the wallet update succeeds, so a failed update leaves both counters untouched.
            // For example, a 140-coin offer plus a booster bonus b credits 140 + b in a single
            // update.
            val boosterBonus = economyLocalStore.previewEveryThirdBooster(userKey, BOOSTER_ACTION)
            val total = offer.coins + boosterBonus
            walletService.updateBalance(WalletChangeReason.AD_REWARD, total)
                .onSuccess {
                    economyLocalStore.consumeDailyCount(userKey, DAILY_AD_ACTION)
                    economyLocalStore.consumeEveryThirdBooster(userKey, BOOSTER_ACTION)
                    soundController.playRewardCombo()
                    _economyState.update {
                        it.copy(
                            postGameAdClaimed = true,
                            postGameAdAwarded = total
                        )
                    }
                }
                .onFailure { error ->
                    soundController.playError()
                    _message.value = error.toWalletUserMessage("Could not apply ad reward.")
                }
        }.invokeOnCompletion { adClaimInProgress = false }
    }

    /**
     * Idempotent per round: a state whose token matches settledRoundToken returns at once, even
     * after a failed save, so a failure is not retried for that round.
     */
    private suspend fun settleEconomyIfNeeded(state: QuickOnlineMatchState) {
        val token = roundToken(state)
        if (_economyState.value.settledRoundToken == token) return
        val userKey = walletService.currentUserKey()
        // A null winnerId counts as a draw. Any non-null winner other than the local player is a
        // loss.
        val didUserWin = when {
            state.winnerId == null -> null
            state.winnerId == state.localPlayerId -> true
            else -> false
        }
        var coinsChange = 0L
        var winStreak = 0
        var loseStreak = 0
        var boosterAwarded = false

        // Streak updates are applied only after the match result has been saved.
        val result: suspend () -> Unit = when (didUserWin) {
            true -> {
                val streak = economyLocalStore.getQuickWinStreak(userKey, "online") + 1
                winStreak = streak
                // The multiplier applies from the second consecutive win and is capped at 2.5. A
                // streak of 1 gives 400 coins, 2 gives 1.3 and 520, 4 gives 1.6 and 640, and the
                // cap is first reached at a streak of 10, giving 1000.
                val multiplier = if (streak >= 2) minOf(1.0 + 0.15 * streak, 2.5) else 1.0
                coinsChange = (PVP_BASE_REWARD * multiplier).roundToLong()
                suspend {
                    economyLocalStore.setQuickWinStreak(userKey, "online", streak)
                    economyLocalStore.resetQuickLossStreak(userKey, "online")
                }
            }
            false -> {
                val streak = economyLocalStore.getQuickLossStreak(userKey, "online") + 1
                loseStreak = streak
                // True only on exactly the fifth consecutive loss; a sixth loss does not trigger
                // it again.
                boosterAwarded = streak == LOSS_BOOSTER_TRIGGER
                coinsChange = -PVP_BASE_PENALTY
                suspend {
                    economyLocalStore.resetQuickWinStreak(userKey, "online")
                    economyLocalStore.setQuickLossStreak(userKey, "online", streak)
                }
            }
            // A draw resets only the loss streak and leaves the win streak as stored.
            null -> suspend {
                economyLocalStore.resetQuickLossStreak(userKey, "online")
            }
        }

        walletService.saveMatchResult(
            type = "QUICK",
            result = when (didUserWin) {
                true -> "WIN"
                false -> "LOSS"
                null -> "DRAW"
            },
            moves = state.calledNumbers.size,
            coinsChange = coinsChange,
            opponent = state.opponentName,
            botDifficulty = null,
            boardCellCount = state.gridSize * state.gridSize
        ).onSuccess {
            result()
            _economyState.value = QuickOnlineEconomyState(
                economyDelta = coinsChange,
                economySettled = true,
                winStreak = winStreak,
                lossStreak = loseStreak,
                playSpecialLossSound = boosterAwarded,
                postGameAdOffer = buildPostGameAdOffer(coinsChange, didUserWin),
                postGameAdClaimed = false,
                postGameAdAwarded = 0L,
                settledRoundToken = token
            )
        }.onFailure { error ->
            soundController.playError()
            _message.value = error.toWalletUserMessage("Could not settle match rewards.")
            _economyState.value = QuickOnlineEconomyState(
                economyDelta = 0L,
                economySettled = true,
                winStreak = 0,
                lossStreak = 0,
                playSpecialLossSound = false,
                postGameAdOffer = null,
                postGameAdClaimed = false,
                postGameAdAwarded = 0L,
                settledRoundToken = token
            )
        }
    }

    /**
     * A win offers 35% of the reward, clamped to 50..200: 400 gives 140 and 1000 gives 350,
     * clamped to 200. A loss offers a fixed recovery amount, and a draw offers nothing.
     */
    private fun buildPostGameAdOffer(
        coinsChange: Long,
        didUserWin: Boolean?
    ): PostGameAdOffer? {
        return when (didUserWin) {
            true -> {
                val bonus = (coinsChange * 0.35)
                    .roundToLong()
                    .coerceIn(50L, 200L)
                PostGameAdOffer(
                    coins = bonus,
                    label = if (bonus > 100L) {
                        "Watch Ad to Claim +$bonus Bonus"
                    } else {
                        "Watch Ad to Double Reward!"
                    }
                )
            }

            false -> PostGameAdOffer(
                coins = AD_RECOVERY_COINS,
                label = "Watch Ad to Recover +$AD_RECOVERY_COINS Coins"
            )

            null -> null
        }
    }

    /**
     * An exception or a missing profile falls through to the Firebase auth display name, then to
     * "Player" when both are blank.
     */
    private suspend fun resolveDisplayName(uid: String): String {
        val profileName = runCatching { userDataRepository.observeUserProfile(uid).first() }
            .getOrNull()?.displayName
        if (!profileName.isNullOrBlank()) return profileName
        val authName = firebaseAuth.currentUser?.displayName
        return if (!authName.isNullOrBlank()) authName else "Player"
    }

    private suspend fun currentBalance(): Long {
        return walletService.observeBalance().first()
    }

    /**
     * For example, match "m1" round 3 gives "m1#3", so each replay round in one match gets its own
     * token.
     */
    private fun roundToken(state: QuickOnlineMatchState): String = "${state.matchId}#${state.roundId}"

    companion object {
        private const val PVP_BASE_REWARD = 400L
        private const val PVP_BASE_PENALTY = 200L
        /**
         * The loss streak count that sets playSpecialLossSound.
         */
        private const val LOSS_BOOSTER_TRIGGER = 5
        private const val AD_RECOVERY_COINS = 100L
        /**
         * The number of post-game ad rewards allowed per day under DAILY_AD_ACTION, checked
         * against the user key.
         */
        private const val DAILY_AD_LIMIT = 10
        private const val DAILY_AD_ACTION = "quick_post_game_ad"
        private const val BOOSTER_ACTION = "quick_post_game_ad_booster"
    }
}
