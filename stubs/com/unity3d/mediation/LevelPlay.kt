// Stand-in for the LevelPlay ad SDK's entry point and init classes (com.unity3d.mediation:
// LevelPlay, LevelPlayInitRequest, LevelPlayInitListener, LevelPlayConfiguration,
// LevelPlayInitError; the SDK is served by no registry here): a plain ad service that starts at
// once when given an app key.
package com.unity3d.mediation

import android.content.Context
import android.os.Handler
import android.os.Looper

object LevelPlay {
    @Volatile
    internal var initialized = false
        private set

    internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The listener hears on the main thread, as the SDK's do. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context, initRequest: LevelPlayInitRequest, listener: LevelPlayInitListener) {
        mainHandler.post {
            if (initRequest.appKey.isBlank()) {
                listener.onInitFailed(LevelPlayInitError(LevelPlayInitError.MISSING_APP_KEY, "An app key is required."))
            } else {
                initialized = true
                listener.onInitSuccess(LevelPlayConfiguration())
            }
        }
    }
}

class LevelPlayInitRequest private constructor(val appKey: String) {
    class Builder(private val appKey: String) {
        fun build(): LevelPlayInitRequest = LevelPlayInitRequest(appKey)
    }
}

interface LevelPlayInitListener {
    fun onInitSuccess(configuration: LevelPlayConfiguration)

    fun onInitFailed(error: LevelPlayInitError)
}

/** The stand-in service has no server-side settings to report. */
class LevelPlayConfiguration internal constructor()

class LevelPlayInitError internal constructor(val errorCode: Int, val errorMessage: String) {
    internal companion object {
        const val MISSING_APP_KEY = 1
    }
}
