/*
 * Drives the coin top-up screen. It exposes the wallet balance, the signup reward state and the
 * remaining daily count for each ad reward slot as StateFlows. It credits coins through
 * WalletService when the player watches an ad, spins the daily wheel, claims the signup bonus or
 * buys coins. Each grant follows the same order: check the daily count in EconomyLocalStore, call
 * WalletService.updateBalance, and only on success consume the count, play a sound and log
 * analytics, then re-read the remaining count. Caps and reward amounts are read from
 * RemoteConfigRepository at the moment of each call.
 */
package com.welrario.gangugu.presentation.topup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.analytics.AdRewardAnalytics
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.data.remote.RemoteConfigRepository
import com.welrario.gangugu.data.repository.SignupRewardRepository
import com.welrario.gangugu.data.repository.SignupRewardState
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.monetization.data.MonetizationRepository
import java.util.UUID
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps no counts of its own across restarts. Each remaining-slot flow is recomputed from the
 * daily counts stored under the user key, and it shows its literal initial value until the first
 * refresh finishes.
 */
class TopUpViewModel @Inject constructor(
    private val walletService: WalletService,
    private val economyLocalStore: EconomyLocalStore,
    private val soundController: SoundController,
    private val adRewardAnalytics: AdRewardAnalytics,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val signupRewardRepository: SignupRewardRepository,
    private val monetizationRepository: MonetizationRepository
) : ViewModel() {

    /**
     * Shares one upstream collection of the wallet balance, kept alive 5 seconds after the last
     * subscriber leaves, and reads 0 until the first emission. The onEach lambda runs only once
     * collection starts, which is after construction, so it can refer to _balanceLoaded declared
     * further down.
     */
    val balance: StateFlow<Long> = walletService.observeBalance()
        .onEach { _balanceLoaded.value = true }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = 0L
        )

    val signupRewardState: StateFlow<SignupRewardState> = signupRewardRepository.observeSignupRewardState()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = SignupRewardState()
        )

    /**
     * Lets the UI tell a real zero balance from the initial 0 of balance; it turns true on the
     * first emitted balance and is never reset.
     */
    private val _balanceLoaded = MutableStateFlow(false)
    val balanceLoaded: StateFlow<Boolean> = _balanceLoaded.asStateFlow()

    /**
     * True while a signup claim request is in flight; claimSignupReward returns early while it is
     * set.
     */
    private val _signupRewardClaiming = MutableStateFlow(false)
    val signupRewardClaiming: StateFlow<Boolean> = _signupRewardClaiming.asStateFlow()
    /**
     * Holds the last claim failure message, or null; it is cleared when a new claim starts or by
     * clearSignupRewardClaimError.
     */
    private val _signupRewardClaimError = MutableStateFlow<String?>(null)
    val signupRewardClaimError: StateFlow<String?> = _signupRewardClaimError.asStateFlow()

    /**
     * Starts at 3 and is overwritten by refreshAdRemaining with the cap minus today's uses, never
     * below 0.
     */
    private val _adTopupsRemaining = MutableStateFlow(3)
    val adTopupsRemaining: StateFlow<Int> = _adTopupsRemaining.asStateFlow()

    private val _postWin2xRemaining = MutableStateFlow(3)
    val postWin2xRemaining: StateFlow<Int> = _postWin2xRemaining.asStateFlow()

    /**
     * The emergency rescue and free hint limits of 1 and 5 are fixed in code, unlike the
     * remote-configured caps.
     */
    private val _emergencyRescueRemaining = MutableStateFlow(1)
    val emergencyRescueRemaining: StateFlow<Int> = _emergencyRescueRemaining.asStateFlow()

    private val _freeHintDailyRemaining = MutableStateFlow(5)
    val freeHintDailyRemaining: StateFlow<Int> = _freeHintDailyRemaining.asStateFlow()

    /**
     * Held for the whole check, grant and consume sequence in watchAdTopup, watchPostWin2xAd and
     * watchEmergencyRescueAd, so a second tap only runs its daily check after the first has
     * consumed its count.
     */
    private val adRewardMutex = Mutex()

    private val _dailyWheelAvailable = MutableStateFlow(true)
    val dailyWheelAvailable: StateFlow<Boolean> = _dailyWheelAvailable.asStateFlow()

    /**
     * Each getter queries remote config on every access, so a changed value takes effect on the
     * next call; the Int caps are narrowed from Long with toInt.
     */
    private val adRewardCoins: Long get() = remoteConfigRepository.getLong("topup_ad_reward_coins")
    private val adDailyCap: Int get() = remoteConfigRepository.getLong("topup_ad_daily_cap").toInt()
    private val postWin2xDailyCap: Int get() = remoteConfigRepository.getLong("post_win_2x_daily_cap").toInt()
    private val emergencyRescueAmount: Long get() = remoteConfigRepository.getLong("emergency_rescue_amount")
    private val dailyWheelMinReward: Long get() = remoteConfigRepository.getLong("daily_wheel_min_reward")
    private val dailyWheelMaxReward: Long get() = remoteConfigRepository.getLong("daily_wheel_max_reward")

    /**
     * Expose the wheel bounds outside the class while the config getters stay private.
     */
    val wheelMinReward: Long get() = dailyWheelMinReward
    val wheelMaxReward: Long get() = dailyWheelMaxReward

    init {
        refreshAllSlots()
    }

    /**
     * Each refresh launches its own coroutine, so the five flows update independently and in no
     * fixed order.
     */
    fun refreshAllSlots() {
        refreshAdRemaining()
        refreshPostWin2x()
        refreshEmergencyRescue()
        refreshFreeHintDaily()
        refreshDailyWheel()
    }

    fun refreshAdRemaining() {
        viewModelScope.launch {
            val userId = walletService.currentUserKey()
            val used = economyLocalStore.getDailyCountToday(userId, "topup_ad")
            // Example: a cap of 3 with 5 uses recorded today gives -2, which is coerced to 0.
            _adTopupsRemaining.value = (adDailyCap - used).coerceAtLeast(0)
        }
    }

    private fun refreshPostWin2x() {
        viewModelScope.launch {
            val userId = walletService.currentUserKey()
            val used = economyLocalStore.getDailyCountToday(userId, "post_win_2x_ad")
            _postWin2xRemaining.value = (postWin2xDailyCap - used).coerceAtLeast(0)
        }
    }

    private fun refreshEmergencyRescue() {
        viewModelScope.launch {
            val userId = walletService.currentUserKey()
            val used = economyLocalStore.getDailyCountToday(userId, "emergency_rescue_ad")
            _emergencyRescueRemaining.value = (1 - used).coerceAtLeast(0)
        }
    }

    private fun refreshFreeHintDaily() {
        viewModelScope.launch {
            val userId = walletService.currentUserKey()
            val used = economyLocalStore.getDailyCountToday(userId, "free_hint_ad_daily")
            _freeHintDailyRemaining.value = (5 - used).coerceAtLeast(0)
        }
    }

    private fun refreshDailyWheel() {
        viewModelScope.launch {
            val userId = walletService.currentUserKey()
            // Available means one more use is allowed against a cap of 1, that is, the wheel has
            // not been used today.
            _dailyWheelAvailable.value = economyLocalStore.canConsumeDailyCount(userId, "daily_wheel", 1)
        }
    }

    fun watchAdTopup() {
        viewModelScope.launch {
            adRewardMutex.withLock {
                val userId = walletService.currentUserKey()
                val cap = adDailyCap
                // A rejected attempt still refreshes the count so a stale UI value is corrected;
                // return@launch leaves withLock, which releases the mutex.
                if (!economyLocalStore.canConsumeDailyCount(userId, "topup_ad", cap)) {
                    soundController.playError()
                    refreshAdRemaining()
                    return@launch
                }
                val result = walletService.updateBalance(WalletChangeReason.AD_REWARD, adRewardCoins)
                // The daily use is recorded only after the wallet accepts the credit, so a failed
                // update does not spend a slot.
                if (result.isSuccess) {
                    economyLocalStore.consumeDailyCount(userId, "topup_ad")
                    soundController.playRewardCombo()
                    adRewardAnalytics.logAdRewardGranted("topup_ad")
                }
                if (result.isFailure) soundController.playError()
                refreshAdRemaining()
            }
        }
    }

    fun claimSignupReward() {
        // Both guards read current values synchronously, so a tap while a claim is running, or
        // when the state disallows claiming, does nothing.
        if (_signupRewardClaiming.value) return
        if (!signupRewardState.value.canClaim) return
        viewModelScope.launch {
            _signupRewardClaiming.value = true
            _signupRewardClaimError.value = null
            val result = signupRewardRepository.claimSignupReward()
            if (result.isSuccess) soundController.playRewardCombo()
            // A failure shows the exception's localized message, or a fixed fallback when it has
            // none; the claiming flag is cleared afterwards either way.
            result.exceptionOrNull()?.let { throwable ->
                soundController.playError()
                _signupRewardClaimError.value = throwable.localizedMessage
                    ?: "Could not claim signup reward. Please try again."
            }
            _signupRewardClaiming.value = false
        }
    }

    fun clearSignupRewardClaimError() {
        _signupRewardClaimError.value = null
    }

    /** Same as [watchAdTopup]; uses the same daily cap key. */
    fun watchAdTopup250() = watchAdTopup()

    fun watchPostWin2xAd(baseReward: Long) {
        viewModelScope.launch {
            adRewardMutex.withLock {
                val userId = walletService.currentUserKey()
                val cap = postWin2xDailyCap
                if (!economyLocalStore.canConsumeDailyCount(userId, "post_win_2x_ad", cap)) {
                    soundController.playError()
                    refreshPostWin2x()
                    return@launch
                }
                // The bonus is capped at 200 coins: a base reward of 350 credits 200, and a base
                // of 120 credits 120.
                val bonus = baseReward.coerceAtMost(200L)
                val result = walletService.updateBalance(WalletChangeReason.AD_2X_BONUS, bonus)
                if (result.isSuccess) {
                    economyLocalStore.consumeDailyCount(userId, "post_win_2x_ad")
                    soundController.playRewardCombo()
                    adRewardAnalytics.logAdRewardGranted("post_win_2x_ad")
                }
                if (result.isFailure) soundController.playError()
                refreshPostWin2x()
            }
        }
    }

    fun watchEmergencyRescueAd() {
        viewModelScope.launch {
            adRewardMutex.withLock {
                val userId = walletService.currentUserKey()
                // The cap here is a literal 1 rather than a config value, so only one rescue per
                // day passes the check.
                if (!economyLocalStore.canConsumeDailyCount(userId, "emergency_rescue_ad", 1)) {
                    soundController.playError()
                    refreshEmergencyRescue()
                    return@launch
                }
                val result = walletService.updateBalance(WalletChangeReason.AD_EMERGENCY_RESCUE, emergencyRescueAmount)
                if (result.isSuccess) {
                    economyLocalStore.consumeDailyCount(userId, "emergency_rescue_ad")
                    soundController.playRewardCombo()
                    adRewardAnalytics.logAdRewardGranted("emergency_rescue_ad")
                }
                if (result.isFailure) soundController.playError()
                refreshEmergencyRescue()
            }
        }
    }

    /**
     * Takes no mutex, unlike the three coin-granting ad methods above.
     */
    fun watchFreeHintAd(matchId: String) {
        viewModelScope.launch {
            val userId = walletService.currentUserKey()
            val canDaily = economyLocalStore.canConsumeDailyCount(userId, "free_hint_ad_daily", 5)
            val perMatch = economyLocalStore.getMatchHintCount(matchId)
            // Two limits apply: 5 per day for the user and 2 per match. A third hint in a match
            // whose perMatch is already 2 is rejected even when daily uses remain.
            if (!canDaily || perMatch >= 2) {
                soundController.playError()
                refreshFreeHintDaily()
                return@launch
            }
            // The wallet update carries 0 coins; its success result alone decides whether both
            // counters are recorded.
            val result = walletService.updateBalance(WalletChangeReason.AD_FREE_HINT, 0L)
            if (result.isSuccess) {
                economyLocalStore.consumeDailyCount(userId, "free_hint_ad_daily")
                economyLocalStore.consumeMatchHint(matchId)
                soundController.playRewardCombo()
                adRewardAnalytics.logAdRewardGranted("free_hint_ad")
            }
            if (result.isFailure) soundController.playError()
            refreshFreeHintDaily()
        }
    }

    /**
     * Consumes the day's wheel count without crediting anything, then refreshes availability.
     */
    fun watchDailyWheelAd() {
        viewModelScope.launch {
            val userId = walletService.currentUserKey()
            if (!economyLocalStore.canConsumeDailyCount(userId, "daily_wheel", 1)) {
                soundController.playError()
                refreshDailyWheel()
                return@launch
            }
            // Mark as watched — wheel spin happens separately
            economyLocalStore.consumeDailyCount(userId, "daily_wheel")
            refreshDailyWheel()
        }
    }

    /**
     * Claims the daily wheel reward and credits the wallet. Signed-in players get the reward from
     * [MonetizationRepository.claimDailyWheelReward]; guests get a locally picked reward. The daily
     * quota is consumed only once a reward has been granted, so a failed claim does not use up the
     * day's spin.
     */
    suspend fun claimDailyWheelReward(): Result<Long> {
        val userId = walletService.currentUserKey()
        if (!economyLocalStore.canConsumeDailyCount(userId, "daily_wheel", 1)) {
            refreshDailyWheel()
            return Result.failure(IllegalStateException("Come back tomorrow for another spin!"))
        }
        // Guests get an amount from pickLocalDailyWheelReward credited directly, and map turns the
        // wallet result into that amount; signed-in players get rewardAmount from the repository
        // response.
        val result = if (!walletService.isSignedIn()) {
            val amount = pickLocalDailyWheelReward()
            walletService.updateBalance(WalletChangeReason.DAILY_WHEEL_REWARD, amount).map { amount }
        } else {
            // Fresh idempotency key for each claim.
            monetizationRepository.claimDailyWheelReward(
                clientRequestId = UUID.randomUUID().toString(),
                metadata = mapOf("source" to "daily_wheel_screen")
            ).map { it.rewardAmount }
        }
        // On failure the refresh re-syncs dailyWheelAvailable and the failure is returned
        // unchanged to the caller.
        if (result.isFailure) {
            soundController.playError()
            refreshDailyWheel()
            return result
        }
        economyLocalStore.consumeDailyCount(userId, "daily_wheel")
        soundController.playRewardCombo()
        adRewardAnalytics.logAdRewardGranted("daily_wheel")
        refreshDailyWheel()
        return result
    }

    /** Credits a daily wheel reward directly, without checking the daily quota. */
    fun grantDailyWheelReward(amount: Long) {
        // Leaves the daily wheel counter and dailyWheelAvailable untouched, so calling it does not
        // affect claimDailyWheelReward's check.
        viewModelScope.launch {
            val result = walletService.updateBalance(WalletChangeReason.DAILY_WHEEL_REWARD, amount)
            if (result.isSuccess) {
                soundController.playRewardCombo()
                adRewardAnalytics.logAdRewardGranted("daily_wheel")
            }
            if (result.isFailure) soundController.playError()
        }
    }

    /** Local guest-mode fallback: weight lower rewards more. Signed-in players use the authoritative backend. */
    private fun pickLocalDailyWheelReward(): Long {
        val min = dailyWheelMinReward
        val max = dailyWheelMaxReward
        val weights = listOf(25, 20, 18, 14, 10, 7, 4, 2)
        val rewards = weights.indices.map { index ->
            val step = if (weights.size > 1) (max - min) / (weights.size - 1) else 0L
            min + (index * step)
        }
        // The weights sum to 100, so roll falls in 0..99. Subtracting weights in order picks the
        // first bucket that takes it below zero: roll 50 leaves 25, then 5, then -13, which
        // selects index 2, worth min plus 2 steps.
        val total = weights.sum()
        var roll = Random.nextInt(total)
        for (index in rewards.indices) {
            roll -= weights[index]
            if (roll < 0) return rewards[index]
        }
        // Because roll is always below the weight total, the loop always returns; this line only
        // satisfies the return type.
        return rewards.first()
    }

    fun applyPurchasedTopup(coins: Long) {
        // Non-positive amounts are dropped before any wallet call or sound.
        if (coins <= 0L) return
        viewModelScope.launch {
            val result = walletService.updateBalance(WalletChangeReason.TOPUP, coins)
            if (result.isSuccess) {
                soundController.playRewardCombo()
            }
            if (result.isFailure) soundController.playError()
        }
    }
}
