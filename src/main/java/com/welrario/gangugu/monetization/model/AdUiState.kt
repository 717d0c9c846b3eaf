/*
 * Holds immutable loading, ready and showing flags for rewarded and interstitial ads, plus the
 * latest error text and a session ad count; every field defaults to idle or empty.
 */
package com.welrario.gangugu.monetization.model

data class AdUiState(
    val rewardedLoading: Boolean = false,
    val rewardedReady: Boolean = false,
    /** Full-screen rewarded ad is showing. */
    val rewardedShowing: Boolean = false,
    val interstitialLoading: Boolean = false,
    val interstitialReady: Boolean = false,
    val interstitialShowing: Boolean = false,
    val lastError: String? = null,
    val adsShownThisSession: Int = 0,
)
