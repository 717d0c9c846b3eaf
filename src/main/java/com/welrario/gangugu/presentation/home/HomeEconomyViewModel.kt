/*
 * Drives two home-screen prompts: the daily login reward dialog and the signup reward hint.
 * checkDailyLoginReward loads a preview claim and the streak from the local store and opens the
 * dialog when a claim exists. claimDailyLogin then credits the reward, through the server for
 * signed-in users and through the wallet for guests, and records the claimed day. The hint is
 * offered only while the dialog is closed, and it is persisted per user key once the user responds
 * to it.
 */
package com.welrario.gangugu.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.model.DailyLoginClaim
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.data.repository.SignupRewardRepository
import com.welrario.gangugu.data.repository.SignupRewardState
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.domain.economy.WalletService
import com.welrario.gangugu.monetization.data.MonetizationRepository
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeEconomyViewModel @Inject constructor(
    private val walletService: WalletService,
    private val economyLocalStore: EconomyLocalStore,
    private val soundController: SoundController,
    private val monetizationRepository: MonetizationRepository,
    signupRewardRepository: SignupRewardRepository,
) : ViewModel() {
    /**
     * Holds the default SignupRewardState() until the first emission, so a read of .value before
     * any collector has subscribed sees the default.
     */
    val signupRewardState: StateFlow<SignupRewardState> = signupRewardRepository
        .observeSignupRewardState()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = SignupRewardState(),
        )

    /**
     * Null means there is nothing to claim: no check has run, no claim is due, or the claim has
     * already succeeded.
     */
    private val _dailyLoginClaim = MutableStateFlow<DailyLoginClaim?>(null)
    val dailyLoginClaim: StateFlow<DailyLoginClaim?> = _dailyLoginClaim.asStateFlow()
    private val _currentStreak = MutableStateFlow(0)
    val currentStreak: StateFlow<Int> = _currentStreak.asStateFlow()

    private val _showDailyLoginDialog = MutableStateFlow(false)
    val showDailyLoginDialog: StateFlow<Boolean> = _showDailyLoginDialog.asStateFlow()
    private val _dailyLoginClaiming = MutableStateFlow(false)
    val dailyLoginClaiming: StateFlow<Boolean> = _dailyLoginClaiming.asStateFlow()
    private val _dailyLoginClaimConfirmed = MutableStateFlow(false)
    val dailyLoginClaimConfirmed: StateFlow<Boolean> = _dailyLoginClaimConfirmed.asStateFlow()
    private val _dailyLoginClaimError = MutableStateFlow<String?>(null)
    val dailyLoginClaimError: StateFlow<String?> = _dailyLoginClaimError.asStateFlow()
    private val _showSignupRewardHint = MutableStateFlow(false)
    val showSignupRewardHint: StateFlow<Boolean> = _showSignupRewardHint.asStateFlow()

    /**
     * Resets the confirmed and error flags for each new preview, but only opens the dialog and
     * never closes it.
     */
    fun checkDailyLoginReward() {
        viewModelScope.launch {
            val userKey = walletService.currentUserKey()
            val claim = economyLocalStore.previewDailyLoginClaim(userKey)
            _currentStreak.value = economyLocalStore.getCurrentStreak(userKey)
            _dailyLoginClaim.value = claim
            _dailyLoginClaimConfirmed.value = false
            _dailyLoginClaimError.value = null
            if (claim != null) {
                _showDailyLoginDialog.value = true
            }
        }
    }

    fun claimDailyLogin() {
        // Blocks a second claim while one is in flight or after one has succeeded. The flag is
        // raised before the coroutine starts.
        if (_dailyLoginClaiming.value || _dailyLoginClaimConfirmed.value) return
        _dailyLoginClaiming.value = true

        viewModelScope.launch {
            val userKey = walletService.currentUserKey()
            // With no previewed claim, the in-flight flag is lowered again so later calls are not
            // blocked.
            val claim = _dailyLoginClaim.value ?: run {
                _dailyLoginClaiming.value = false
                return@launch
            }
            _dailyLoginClaimError.value = null
            // Signed-in users claim through the server; guests get the coins credited locally.
            val result = if (walletService.isSignedIn()) {
                // Falls back to the previewed day when the server omits rewardDay. For example, if
                // the preview day is 3 and rewardDay is null, the streak becomes 3.
                monetizationRepository.claimDailyLoginReward(
                    clientRequestId = UUID.randomUUID().toString(),
                    metadata = mapOf(
                        "source" to "daily_login_dialog",
                        "localPreviewDay" to claim.day,
                    ),
                ).map { it.rewardDay ?: claim.day }
            } else {
                // The guest path credits claim.rewardCoins and reports the previewed day as the
                // claimed day.
                walletService.updateBalance(WalletChangeReason.LOGIN_REWARD, claim.rewardCoins)
                    .map { claim.day }
            }
            // Clearing the claim keeps claimDailyLogin a no-op even after dismissDailyLoginPopup
            // lowers the confirmed flag.
            result.onSuccess { rewardDay ->
                economyLocalStore.markDailyLoginClaimed(userKey, rewardDay)
                _currentStreak.value = rewardDay
                _dailyLoginClaim.value = null
                _dailyLoginClaimConfirmed.value = true
            }.onFailure { error ->
                soundController.playError()
                _dailyLoginClaimError.value = error.localizedMessage
                    ?: "Daily login reward could not update your balance. Please try again."
            }
            // Lowered after both success and failure, so a failed claim can be tried again while
            // the claim is still set.
            _dailyLoginClaiming.value = false
        }
    }

    /**
     * Leaves the claim and streak in place; the dialog only reopens through checkDailyLoginReward.
     */
    fun dismissDailyLoginPopup() {
        _showDailyLoginDialog.value = false
        _dailyLoginClaimConfirmed.value = false
        _dailyLoginClaimError.value = null
    }

    fun maybeShowSignupRewardHint() {
        viewModelScope.launch {
            val rewardState = signupRewardState.value
            // Reads the state's current value without suspending, so it may still be the default
            // if the flow has not emitted yet.
            if (!rewardState.canClaim || !rewardState.isSignedIn) return@launch
            val hasOpenedPopup = _showDailyLoginDialog.value
            // The hint is suppressed while the daily login dialog is showing.
            if (hasOpenedPopup) return@launch
            val userKey = walletService.currentUserKey()
            if (!economyLocalStore.wasSignupRewardHintShown(userKey)) {
                _showSignupRewardHint.value = true
            }
        }
    }

    /**
     * Accepting and dismissing both persist the hint as shown, so it is offered once per user key
     * either way.
     */
    fun acceptSignupRewardHint() {
        viewModelScope.launch {
            val userKey = walletService.currentUserKey()
            economyLocalStore.markSignupRewardHintShown(userKey)
            _showSignupRewardHint.value = false
        }
    }

    fun dismissSignupRewardHint() {
        viewModelScope.launch {
            val userKey = walletService.currentUserKey()
            economyLocalStore.markSignupRewardHintShown(userKey)
            _showSignupRewardHint.value = false
        }
    }
}
