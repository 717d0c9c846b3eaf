/*
 * Drives rewarded and interstitial ads through AdProvider and publishes their loading, ready,
 * showing and error flags as one AdUiState flow. Each load bumps a request id, starts a 25-second
 * timeout on a main-thread scope and hands callbacks to the provider, which drops callbacks from
 * an older request. A failed load retries after 10 seconds, at most twice in a row. Showing needs
 * a ready ad and clears the ready flag first. On close it records the view with AdPolicyController
 * and loads the next ad, and post-game interstitials are gated by that controller.
 */
package com.welrario.gangugu.monetization.ads

import com.welrario.gangugu.monetization.model.AdUiState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class AdManager @Inject constructor(
    private val adProvider: AdProvider,
    private val policyController: AdPolicyController
) {
    /**
     * Single source of UI state; every change is a copy of the current value, so fields not named
     * keep their last value.
     */
    private val _state = MutableStateFlow(AdUiState())
    val state: StateFlow<AdUiState> = _state.asStateFlow()

    /**
     * SupervisorJob keeps one failed timeout or retry coroutine from cancelling the others; delays
     * resume on the main dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Consecutive failed-load counts; reset on a successful load and before each show attempt.
     */
    private var rewardedLoadRetries = 0
    private var interstitialLoadRetries = 0
    // Request ids let stale load callbacks and timeouts be ignored
    private var rewardedLoadRequestId = 0
    private var interstitialLoadRequestId = 0

    companion object {
        /**
         * Two retries after the first failure means at most three load attempts per chain.
         */
        private const val MAX_LOAD_RETRIES = 2
        private const val RETRY_DELAY_MS = 10_000L
        private const val LOAD_TIMEOUT_MS = 25_000L
    }

    fun loadRewarded() {
        // A call while a load is pending is a no-op; a delayed retry also lands here if another
        // load has already started.
        if (_state.value.rewardedLoading) return
        val requestId = rewardedLoadRequestId + 1
        rewardedLoadRequestId = requestId
        _state.value = _state.value.copy(rewardedLoading = true, lastError = null)
        scope.launch {
            // The timeout applies only if no newer load has started and this one is still pending;
            // a load that finished earlier has cleared rewardedLoading, so this is skipped.
            delay(LOAD_TIMEOUT_MS)
            if (requestId == rewardedLoadRequestId && _state.value.rewardedLoading) {
                _state.value = _state.value.copy(
                    rewardedLoading = false,
                    rewardedReady = false,
                    lastError = "Ad loading is taking longer than expected. Please try again."
                )
            }
        }
        adProvider.loadRewarded(
            onLoaded = {
                if (requestId != rewardedLoadRequestId) return@loadRewarded
                rewardedLoadRetries = 0
                _state.value = _state.value.copy(
                    rewardedLoading = false,
                    rewardedReady = true,
                    lastError = null
                )
            },
            onFailure = {
                if (requestId != rewardedLoadRequestId) return@loadRewarded
                _state.value = _state.value.copy(rewardedLoading = false, rewardedReady = false, lastError = "Ad is temporarily unavailable. Please try again later.")
                if (rewardedLoadRetries < MAX_LOAD_RETRIES) {
                    // Example: failures seen with the counter at 0 and at 1 each schedule a
                    // reload; the third failure sees 2 and stops, leaving the error message shown.
                    rewardedLoadRetries++
                    scope.launch {
                        delay(RETRY_DELAY_MS)
                        loadRewarded()
                    }
                }
            }
        )
    }

    fun showRewarded(onReward: () -> Unit) {
        if (_state.value.rewardedShowing) return
        // The limit check comes before the readiness check, so a capped session never triggers a
        // load.
        if (!policyController.canShowRewarded()) {
            _state.value = _state.value.copy(lastError = "Ad limit reached for this session. Please try again later.")
            return
        }
        if (!_state.value.rewardedReady) {
            rewardedLoadRetries = 0
            loadRewarded()
            // Set after loadRewarded, which clears lastError, so this message is the one left
            // visible.
            _state.value = _state.value.copy(lastError = "Loading ad, please wait...")
            return
        }
        rewardedLoadRetries = 0
        // Ready is cleared up front so the same loaded ad is not shown twice, and rewardedShowing
        // blocks re-entry through the first guard.
        _state.value = _state.value.copy(rewardedReady = false, rewardedShowing = true, lastError = null)
        // onReward is passed straight through; the policy count is recorded only on close, not on
        // failure, and both paths start loading the next ad.
        adProvider.showRewarded(
            onReward = onReward,
            onClosed = {
                policyController.recordRewardedShown()
                _state.value = _state.value.copy(
                    rewardedReady = false,
                    rewardedShowing = false,
                    adsShownThisSession = policyController.adsShownThisSession()
                )
                loadRewarded()
            },
            onFailure = {
                _state.value = _state.value.copy(rewardedReady = false, rewardedShowing = false, lastError = "Ad is temporarily unavailable. Please try again later.")
                loadRewarded()
            }
        )
    }

    /**
     * Same request-id, timeout and retry scheme as loadRewarded, using the interstitial counters
     * and flags.
     */
    fun loadInterstitial() {
        if (_state.value.interstitialLoading) return
        val requestId = interstitialLoadRequestId + 1
        interstitialLoadRequestId = requestId
        _state.value = _state.value.copy(interstitialLoading = true, lastError = null)
        scope.launch {
            delay(LOAD_TIMEOUT_MS)
            if (requestId == interstitialLoadRequestId && _state.value.interstitialLoading) {
                _state.value = _state.value.copy(
                    interstitialLoading = false,
                    interstitialReady = false,
                    lastError = "Interstitial ad loading is taking longer than expected."
                )
            }
        }
        adProvider.loadInterstitial(
            onLoaded = {
                if (requestId != interstitialLoadRequestId) return@loadInterstitial
                interstitialLoadRetries = 0
                _state.value = _state.value.copy(
                    interstitialLoading = false,
                    interstitialReady = true,
                    lastError = null
                )
            },
            onFailure = {
                if (requestId != interstitialLoadRequestId) return@loadInterstitial
                _state.value = _state.value.copy(interstitialLoading = false, interstitialReady = false, lastError = "Ad is temporarily unavailable. Please try again later.")
                if (interstitialLoadRetries < MAX_LOAD_RETRIES) {
                    interstitialLoadRetries++
                    scope.launch {
                        delay(RETRY_DELAY_MS)
                        loadInterstitial()
                    }
                }
            }
        )
    }

    /**
     * Unlike showRewarded there is no policy check here; when no ad is ready it only starts a load
     * and shows nothing.
     */
    fun showInterstitial() {
        if (_state.value.interstitialShowing) return
        if (!_state.value.interstitialReady) {
            interstitialLoadRetries = 0
            loadInterstitial()
            return
        }
        interstitialLoadRetries = 0
        _state.value = _state.value.copy(interstitialReady = false, interstitialShowing = true, lastError = null)
        adProvider.showInterstitial(
            onClosed = {
                policyController.recordInterstitialShown()
                _state.value = _state.value.copy(
                    interstitialReady = false,
                    interstitialShowing = false,
                    adsShownThisSession = policyController.adsShownThisSession()
                )
                loadInterstitial()
            },
            onFailure = {
                _state.value = _state.value.copy(interstitialReady = false, interstitialShowing = false, lastError = "Ad is temporarily unavailable. Please try again later.")
                loadInterstitial()
            }
        )
    }

    fun maybeShowPostGameInterstitial(isPremiumUser: Boolean, lostBadly: Boolean) {
        if (policyController.shouldShowInterstitialAfterGame(isPremiumUser, lostBadly)) {
            // A missing ad is loaded but not shown, so that game's interstitial is skipped.
            if (!_state.value.interstitialReady) loadInterstitial() else showInterstitial()
        }
    }

    fun clearError() {
        _state.value = _state.value.copy(lastError = null)
    }
}
