// Stand-in for the LevelPlay ad SDK's banner (com.unity3d.mediation.banner: LevelPlayBannerAdView,
// its Config and LevelPlayBannerAdViewListener; the SDK is served by no registry here): a plain
// view that shows the word "Ad" once loaded.
package com.unity3d.mediation.banner

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize

/**
 * Unlike the SDK's banner, this one shows just the text "Ad", takes its height from the ad size,
 * and loads once LevelPlay is initialized with a non-blank ad unit id; it never fires the click,
 * expand, collapse, leave-application or display-failed callbacks.
 */
class LevelPlayBannerAdView(context: Context, private val adUnitId: String, config: Config) : TextView(context) {
    class Config private constructor(val adSize: LevelPlayAdSize) {
        class Builder {
            private var adSize = LevelPlayAdSize.BANNER

            fun setAdSize(adSize: LevelPlayAdSize): Builder = apply { this.adSize = adSize }

            fun build(): Config = Config(adSize)
        }
    }

    private var listener: LevelPlayBannerAdViewListener? = null
    private var destroyed = false

    init {
        gravity = Gravity.CENTER
        minHeight = (config.adSize.height * resources.displayMetrics.density).toInt()
    }

    fun setBannerListener(listener: LevelPlayBannerAdViewListener?) {
        this.listener = listener
    }

    /** Answers on the main thread, as the SDK does; a destroyed banner answers nothing. */
    fun loadAd() {
        LevelPlay.mainHandler.post {
            if (destroyed) return@post
            if (!LevelPlay.initialized) {
                listener?.onAdLoadFailed(LevelPlayAdError(adUnitId, LevelPlayAdError.NOT_INITIALIZED, "LevelPlay is not initialized."))
                return@post
            }
            if (adUnitId.isBlank()) {
                listener?.onAdLoadFailed(LevelPlayAdError(adUnitId, LevelPlayAdError.NO_AD_UNIT, "No ad unit id."))
                return@post
            }
            text = "Ad"
            val info = LevelPlayAdInfo(adUnitId, "BANNER")
            listener?.onAdLoaded(info)
            listener?.onAdDisplayed(info)
        }
    }

    fun destroy() {
        destroyed = true
        listener = null
        text = ""
    }
}

interface LevelPlayBannerAdViewListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)

    fun onAdLoadFailed(error: LevelPlayAdError)

    fun onAdClicked(adInfo: LevelPlayAdInfo)

    fun onAdCollapsed(adInfo: LevelPlayAdInfo)

    fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError)

    fun onAdDisplayed(adInfo: LevelPlayAdInfo)

    fun onAdExpanded(adInfo: LevelPlayAdInfo)

    fun onAdLeftApplication(adInfo: LevelPlayAdInfo)
}
