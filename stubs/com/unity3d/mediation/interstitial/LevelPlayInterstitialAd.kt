// Stand-in for the LevelPlay ad SDK's interstitial ads (com.unity3d.mediation.interstitial:
// LevelPlayInterstitialAd, LevelPlayInterstitialAdListener; the SDK is served by no registry
// here): loadAd answers loaded; showAd answers displayed, then closed.
package com.unity3d.mediation.interstitial

import android.app.Activity
import com.unity3d.mediation.FullScreenAd
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

/**
 * Unlike the SDK, loading succeeds whenever LevelPlay is initialized and the ad unit id is
 * non-blank; onAdClicked and onAdInfoChanged never fire.
 */
class LevelPlayInterstitialAd(adUnitId: String) {
    private val ad = FullScreenAd(adUnitId, "INTERSTITIAL")
    private var listener: LevelPlayInterstitialAdListener? = null

    fun setListener(listener: LevelPlayInterstitialAdListener?) {
        this.listener = listener
    }

    fun loadAd() = ad.load({ listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(it) })

    fun isAdReady(): Boolean = ad.isReady

    fun showAd(activity: Activity) = ad.show(
        activity,
        onDisplayed = { listener?.onAdDisplayed(it) },
        whileShown = {},
        onClosed = { listener?.onAdClosed(it) },
        onFailed = { error, info -> listener?.onAdDisplayFailed(error, info) },
    )
}

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)

    fun onAdLoadFailed(error: LevelPlayAdError)

    fun onAdDisplayed(adInfo: LevelPlayAdInfo)

    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)

    fun onAdClicked(adInfo: LevelPlayAdInfo)

    fun onAdClosed(adInfo: LevelPlayAdInfo)

    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
}
