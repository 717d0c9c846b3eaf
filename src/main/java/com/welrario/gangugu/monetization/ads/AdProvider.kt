/*
 * Abstracts an ad network: load and show calls for rewarded and interstitial ads report results
 * only through callbacks, failures with a String message.
 */
package com.welrario.gangugu.monetization.ads

interface AdProvider {
    fun loadRewarded(
        onLoaded: () -> Unit,
        onFailure: (String) -> Unit,
    )

    fun showRewarded(
        onReward: () -> Unit,
        onClosed: () -> Unit,
        onFailure: (String) -> Unit,
    )

    fun loadInterstitial(
        onLoaded: () -> Unit,
        onFailure: (String) -> Unit,
    )

    fun showInterstitial(
        onClosed: () -> Unit,
        onFailure: (String) -> Unit,
    )
}
