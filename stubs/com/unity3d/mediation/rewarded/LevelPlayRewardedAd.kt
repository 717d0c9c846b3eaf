// Stand-in for the LevelPlay ad SDK's rewarded ads (com.unity3d.mediation.rewarded:
// LevelPlayRewardedAd, LevelPlayRewardedAdListener, LevelPlayReward; the SDK is served by no
// registry here): loadAd answers loaded; showAd answers displayed, rewarded, then closed.
package com.unity3d.mediation.rewarded

import android.app.Activity
import com.unity3d.mediation.FullScreenAd
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

class LevelPlayRewardedAd(adUnitId: String) {
    private val ad = FullScreenAd(adUnitId, "REWARDED")
    private var listener: LevelPlayRewardedAdListener? = null

    fun setListener(listener: LevelPlayRewardedAdListener?) {
        this.listener = listener
    }

    fun loadAd() = ad.load({ listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(it) })

    fun isAdReady(): Boolean = ad.isReady

    fun showAd(activity: Activity) = ad.show(
        activity,
        onDisplayed = { listener?.onAdDisplayed(it) },
        whileShown = { listener?.onAdRewarded(LevelPlayReward(REWARD_NAME, REWARD_AMOUNT), it) },
        onClosed = { listener?.onAdClosed(it) },
        onFailed = { error, info -> listener?.onAdDisplayFailed(error, info) },
    )

    private companion object {
        /** The stand-in's one ad unit setting: what a watched ad is worth. */
        const val REWARD_NAME = "Reward"
        const val REWARD_AMOUNT = 1
    }
}

class LevelPlayReward internal constructor(val name: String, val amount: Int)

interface LevelPlayRewardedAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)

    fun onAdLoadFailed(error: LevelPlayAdError)

    fun onAdDisplayed(adInfo: LevelPlayAdInfo)

    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)

    fun onAdClicked(adInfo: LevelPlayAdInfo)

    fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo)

    fun onAdClosed(adInfo: LevelPlayAdInfo)

    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
}
