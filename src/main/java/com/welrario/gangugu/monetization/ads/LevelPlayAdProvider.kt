/*
 * Wraps the LevelPlay SDK's rewarded and interstitial ads behind AdProvider. Each load or show
 * call waits on LevelPlayInitializer.runWhenInitialized, then posts to the main thread, stores the
 * caller's lambdas in a field and calls the SDK. The two SDK listeners later take the stored
 * callback, clear its field and invoke it, so each stored callback fires at most once. Ad objects
 * are created lazily on the first load and reused afterwards. Sound is paused when an ad is
 * displayed and resumed when it closes or fails to display.
 */
package com.welrario.gangugu.monetization.ads

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.welrario.gangugu.core.sound.SoundServiceLocator
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LevelPlayAdProvider @Inject constructor() : AdProvider {
    /**
     * Every public method posts its work here, so the callback fields are written on the main
     * looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set only by loadRewarded, so calling showRewarded before any load reports "not ready".
     */
    private var rewardedAd: LevelPlayRewardedAd? = null
    /**
     * Only one pending load is tracked. A second load before the first finishes overwrites this,
     * and the earlier caller's lambdas are never invoked.
     */
    private var rewardedLoadCallback: LoadCallback? = null
    private var rewardedShowCallback: RewardedShowCallback? = null
    private var interstitialAd: LevelPlayInterstitialAd? = null
    private var interstitialLoadCallback: LoadCallback? = null
    private var interstitialShowCallback: ShowCallback? = null
    /**
     * Set by onAdRewarded during a show, then read and cleared in onAdClosed or onAdDisplayFailed.
     * It is also reset before each show, so an earlier show cannot grant a reward to this one.
     */
    private var rewardEarned: Boolean = false

    override fun loadRewarded(
        onLoaded: () -> Unit,
        onFailure: (String) -> Unit,
    ) {
        val adUnitId = "YOUR_LEVELPLAY_REWARDED_AD_UNIT_ID"
        if (adUnitId.isBlank()) {
            onFailure("LevelPlay rewarded ad unit is not configured.")
            return
        }

        // onFailure is also handed to the initializer, so callers may hear a failure from either
        // the initializer or the SDK listener.
        LevelPlayInitializer.runWhenInitialized(
            {
                mainHandler.post {
                    // Stored before loadAd so the listener finds it when the SDK reports the
                    // result.
                    rewardedLoadCallback = LoadCallback(onLoaded = onLoaded, onFailure = onFailure)
                    // The ad object and its listener are created once and reused for every later
                    // load.
                    val ad = rewardedAd ?: LevelPlayRewardedAd(adUnitId).also {
                        it.setListener(rewardedListener)
                        rewardedAd = it
                    }
                    ad.loadAd()
                }
            },
            onFailure,
        )
    }

    override fun showRewarded(
        onReward: () -> Unit,
        onClosed: () -> Unit,
        onFailure: (String) -> Unit,
    ) {
        LevelPlayInitializer.runWhenInitialized(
            {
                mainHandler.post {
                    val activity = CurrentActivityHolder.currentActivity
                    val ad = rewardedAd
                    // Rejects the show when there is no current activity, when no ad has been
                    // created or when the loaded ad is not ready, without calling the SDK.
                    if (activity == null || ad == null || !ad.isAdReady()) {
                        onFailure("LevelPlay rewarded ad is not ready yet.")
                        return@post
                    }
                    // The callbacks are stored and the reward flag reset before showAd, so
                    // listener events raised by the show see this call's state.
                    rewardedShowCallback = RewardedShowCallback(onReward, onClosed, onFailure)
                    rewardEarned = false
                    ad.showAd(activity)
                }
            },
            onFailure,
        )
    }

    override fun loadInterstitial(
        onLoaded: () -> Unit,
        onFailure: (String) -> Unit,
    ) {
        val adUnitId = "YOUR_LEVELPLAY_INTERSTITIAL_AD_UNIT_ID"
        if (adUnitId.isBlank()) {
            onFailure("LevelPlay interstitial ad unit is not configured.")
            return
        }

        LevelPlayInitializer.runWhenInitialized(
            {
                mainHandler.post {
                    interstitialLoadCallback = LoadCallback(onLoaded = onLoaded, onFailure = onFailure)
                    val ad = interstitialAd ?: LevelPlayInterstitialAd(adUnitId).also {
                        it.setListener(interstitialListener)
                        interstitialAd = it
                    }
                    ad.loadAd()
                }
            },
            onFailure,
        )
    }

    override fun showInterstitial(
        onClosed: () -> Unit,
        onFailure: (String) -> Unit,
    ) {
        LevelPlayInitializer.runWhenInitialized(
            {
                mainHandler.post {
                    val activity = CurrentActivityHolder.currentActivity
                    val ad = interstitialAd
                    if (activity == null || ad == null || !ad.isAdReady()) {
                        onFailure("LevelPlay interstitial ad is not ready yet.")
                        return@post
                    }
                    interstitialShowCallback = ShowCallback(onClosed, onFailure)
                    ad.showAd(activity)
                }
            },
            onFailure,
        )
    }

    private val rewardedListener = object : LevelPlayRewardedAdListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Copy-then-clear, so a repeated SDK event finds null and does not call the caller
            // twice.
            val callback = rewardedLoadCallback
            rewardedLoadCallback = null
            callback?.onLoaded?.invoke()
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            val callback = rewardedLoadCallback
            rewardedLoadCallback = null
            Log.w("LevelPlayAdProvider", "Rewarded load failed: $error")
            // The caller receives a fixed user-facing message, while the SDK error goes only to
            // the log.
            callback?.onFailure?.invoke("Ad is temporarily unavailable. Please try again later.")
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            // Sound stays paused until onAdClosed or onAdDisplayFailed resumes it.
            SoundServiceLocator.controller().pauseForBackground()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            // Resumes sound in case onAdDisplayed paused it before the failure.
            SoundServiceLocator.controller().resumeForForeground()
            val callback = rewardedShowCallback
            rewardedShowCallback = null
            // Clears any reward flagged before the failure, so it cannot carry into a later close.
            rewardEarned = false
            Log.w("LevelPlayAdProvider", "Rewarded display failed: $error")
            callback?.onFailure?.invoke("Ad is temporarily unavailable. Please try again later.")
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
            // Only records the reward. The caller's onReward runs later, in onAdClosed.
            rewardEarned = true
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            SoundServiceLocator.controller().resumeForForeground()
            val callback = rewardedShowCallback
            rewardedShowCallback = null
            // If a reward arrived during the show, earned is true and the caller gets onReward
            // followed by onClosed. If the ad was closed early, only onClosed runs.
            val earned = rewardEarned
            rewardEarned = false
            if (earned) {
                callback?.onReward?.invoke()
            }
            callback?.onClosed?.invoke()
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        }
    }

    /**
     * Mirrors rewardedListener but has no reward tracking, and it clears the interstitial fields
     * instead.
     */
    private val interstitialListener = object : LevelPlayInterstitialAdListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            val callback = interstitialLoadCallback
            interstitialLoadCallback = null
            callback?.onLoaded?.invoke()
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            val callback = interstitialLoadCallback
            interstitialLoadCallback = null
            Log.w("LevelPlayAdProvider", "Interstitial load failed: $error")
            callback?.onFailure?.invoke("Ad is temporarily unavailable. Please try again later.")
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            SoundServiceLocator.controller().pauseForBackground()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            // Resumes sound in case onAdDisplayed paused it, then drops the stored show callback
            // so a later close cannot invoke it.
            SoundServiceLocator.controller().resumeForForeground()
            val callback = interstitialShowCallback
            interstitialShowCallback = null
            Log.w("LevelPlayAdProvider", "Interstitial display failed: $error")
            callback?.onFailure?.invoke("Ad is temporarily unavailable. Please try again later.")
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            SoundServiceLocator.controller().resumeForForeground()
            val callback = interstitialShowCallback
            interstitialShowCallback = null
            // Clearing the field first means a second close event for the same show invokes
            // nothing.
            callback?.onClosed?.invoke()
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        }
    }

    /**
     * Bundles the lambdas of one pending load, so a single field swap replaces or clears both of
     * them together.
     */
    private data class LoadCallback(
        val onLoaded: () -> Unit,
        val onFailure: (String) -> Unit,
    )

    private data class ShowCallback(
        val onClosed: () -> Unit,
        val onFailure: (String) -> Unit,
    )

    /**
     * Kept apart from ShowCallback because only rewarded shows report a reward.
     */
    private data class RewardedShowCallback(
        val onReward: () -> Unit,
        val onClosed: () -> Unit,
        val onFailure: (String) -> Unit,
    )
}
