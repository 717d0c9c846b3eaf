/*
 * Starts the LevelPlay ads SDK once per process and lets callers run code once it is ready.
 * initialize registers the activity holder, returns early when the app key is blank, and uses
 * initStarted so that only one SDK init is in flight. The init listener sets the initialized flow
 * on success and hands the outcome to every queued callback; on failure it also clears initStarted
 * so a later initialize call can retry. runWhenInitialized runs onReady at once when ready,
 * reports unavailable when no init has started, and otherwise queues a callback under the
 * pendingCallbacks lock.
 */
package com.welrario.gangugu.monetization.ads

import android.app.Application
import android.util.Log
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.atomic.AtomicBoolean

object LevelPlayInitializer {
    private const val TAG = "LevelPlayInitializer"
    private const val LEVELPLAY_APP_KEY = "YOUR_LEVELPLAY_APP_KEY"

    /**
     * Stays true from the start of an attempt until it fails; a blank key leaves it false, so
     * runWhenInitialized reports unavailable.
     */
    internal val initStarted = AtomicBoolean(false)

    private val initializedState = MutableStateFlow(false)
    val initialized: StateFlow<Boolean> = initializedState.asStateFlow()

    /**
     * Guarded by synchronizing on the list itself; each entry waits for the outcome of the current
     * init attempt.
     */
    private val pendingCallbacks = mutableListOf<(Boolean) -> Unit>()

    fun initialize(application: Application) {
        CurrentActivityHolder.register(application)

        if (LEVELPLAY_APP_KEY.isBlank()) {
            Log.w(TAG, "LEVELPLAY_APP_KEY is empty; LevelPlay ads are disabled for this build.")
            return
        }
        // compareAndSet lets exactly one of several concurrent callers start the SDK init.
        if (!initStarted.compareAndSet(false, true)) return

        val initRequest = LevelPlayInitRequest.Builder(LEVELPLAY_APP_KEY)
            .build()

        LevelPlay.init(
            application,
            initRequest,
            object : LevelPlayInitListener {
                override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                    // Set before flushing so a caller that takes the lock after the flush sees
                    // true instead of queuing a callback nobody will run.
                    initializedState.value = true
                    flushCallbacks(true)
                }

                override fun onInitFailed(error: LevelPlayInitError) {
                    // Queued callers receive false and get the "not ready yet" message.
                    flushCallbacks(false)
                    Log.w(TAG, "LevelPlay init failed: ${error.errorMessage}")
                    // Keep the process state retryable after a failed attempt.
                    initStarted.set(false)
                }
            },
        )
    }

    fun runWhenInitialized(
        onReady: () -> Unit,
        onUnavailable: (String) -> Unit,
    ) {
        if (initializedState.value) {
            onReady()
            return
        }
        if (!initStarted.get()) {
            onUnavailable("LevelPlay is not configured for this build.")
            return
        }
        // Checking again inside the lock covers a success that lands between the first check and
        // enqueuing.
        val readyNow = synchronized(pendingCallbacks) {
            if (initializedState.value) return@synchronized true
            pendingCallbacks += { ok ->
                if (ok) {
                    onReady()
                } else {
                    onUnavailable("LevelPlay SDK is not ready yet.")
                }
            }
            false
        }
        // onReady runs outside the lock.
        if (readyNow) onReady()
    }

    private fun flushCallbacks(ok: Boolean) {
        val callbacks: List<(Boolean) -> Unit>
        synchronized(pendingCallbacks) {
            callbacks = pendingCallbacks.toList()
            pendingCallbacks.clear()
        }
        // The list is copied and cleared under the lock, so each callback runs once, and callbacks
        // run without holding the lock.
        callbacks.forEach { it.invoke(ok) }
    }
}
