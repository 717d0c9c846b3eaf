// Stand-in for the LevelPlay ad SDK's shared ad classes (com.unity3d.mediation: LevelPlayAdInfo,
// LevelPlayAdError, LevelPlayAdSize; the SDK is served by no registry here), and the load/show
// cycle the stand-in's full-screen ads share.
package com.unity3d.mediation

import android.app.Activity

class LevelPlayAdInfo internal constructor(val adUnitId: String, val adFormat: String) {
    override fun toString() = "LevelPlayAdInfo(adUnitId=$adUnitId, adFormat=$adFormat)"
}

class LevelPlayAdError internal constructor(val adUnitId: String, val errorCode: Int, val errorMessage: String) {
    override fun toString() = "LevelPlayAdError(adUnitId=$adUnitId, errorCode=$errorCode, errorMessage=$errorMessage)"

    internal companion object {
        const val NOT_INITIALIZED = 1
        const val NO_AD_UNIT = 2
        const val NOT_READY = 3
    }
}

class LevelPlayAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = LevelPlayAdSize(320, 50)
    }
}

/**
 * One full-screen ad unit: a load makes an ad ready, a show uses it up. Callbacks come on the main
 * thread, as the SDK's do.
 */
internal class FullScreenAd(private val adUnitId: String, private val adFormat: String) {
    private var ready = false

    val isReady: Boolean get() = ready

    val info get() = LevelPlayAdInfo(adUnitId, adFormat)

    fun load(onLoaded: (LevelPlayAdInfo) -> Unit, onFailed: (LevelPlayAdError) -> Unit) {
        LevelPlay.mainHandler.post {
            when {
                !LevelPlay.initialized -> onFailed(LevelPlayAdError(adUnitId, LevelPlayAdError.NOT_INITIALIZED, "LevelPlay is not initialized."))
                adUnitId.isBlank() -> onFailed(LevelPlayAdError(adUnitId, LevelPlayAdError.NO_AD_UNIT, "No ad unit id."))
                else -> {
                    ready = true
                    onLoaded(info)
                }
            }
        }
    }

    /** Shows the ready ad; [whileShown] runs between displayed and closed (a reward, for instance). */
    @Suppress("UNUSED_PARAMETER")
    fun show(
        activity: Activity,
        onDisplayed: (LevelPlayAdInfo) -> Unit,
        whileShown: (LevelPlayAdInfo) -> Unit,
        onClosed: (LevelPlayAdInfo) -> Unit,
        onFailed: (LevelPlayAdError, LevelPlayAdInfo) -> Unit,
    ) {
        LevelPlay.mainHandler.post {
            if (!ready) {
                onFailed(LevelPlayAdError(adUnitId, LevelPlayAdError.NOT_READY, "No ad is loaded."), info)
                return@post
            }
            ready = false
            onDisplayed(info)
            whileShown(info)
            onClosed(info)
        }
    }
}
