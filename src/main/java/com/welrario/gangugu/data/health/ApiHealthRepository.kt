/*
 * Tracks whether the game API's HTTP health endpoint is reachable and publishes the result as a
 * StateFlow of ApiHealthState. start launches a background loop that checks connectivity, pings
 * the health URL, stores the outcome and waits before pinging again. stop cancels that loop, and
 * recheckNow restarts it so a check runs at once. recordFailure pushes an Unreachable state
 * immediately and then forces a recheck, whose result replaces it. The synchronized start, stop
 * and recheckNow methods guard pollJob.
 */
package com.welrario.gangugu.data.health

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URI
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

@Singleton
class ApiHealthRepository @Inject constructor(
    @ApplicationContext private val appContext: Context
) {

    companion object {
        private const val TAG = "ApiHealthRepository"
        private const val PING_TIMEOUT_MS = 5000L
        private const val HEALTHY_POLL_INTERVAL_MS = 5 * 60_000L
        private const val UNHEALTHY_POLL_INTERVAL_MS = 30_000L
    }

    /**
     * SupervisorJob keeps the scope usable after a child is cancelled, so start can launch a new
     * loop later; the IO dispatcher suits the blocking execute call.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Connect, read and whole-call timeouts are all 5 s, so a single ping cannot stall the loop
     * much beyond that.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(PING_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .readTimeout(PING_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .callTimeout(PING_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .build()

    private val _state = MutableStateFlow<ApiHealthState>(ApiHealthState.Unknown)
    val state: StateFlow<ApiHealthState> = _state.asStateFlow()

    private var pollJob: Job? = null

    /** Start (or no-op if already running) the periodic health-ping loop. */
    @Synchronized
    fun start() {
        // A live job makes this a no-op; a cancelled or finished job is replaced.
        if (pollJob?.isActive == true) return

        pollJob = scope.launch {
            while (true) {
                val outcome = checkOnce()
                _state.value = outcome
                // Healthy waits 5 minutes (300000 ms) before the next ping; every other outcome,
                // Unknown included, waits 30 s so recovery is noticed sooner.
                val interval = when (outcome) {
                    is ApiHealthState.Healthy -> HEALTHY_POLL_INTERVAL_MS
                    else -> UNHEALTHY_POLL_INTERVAL_MS
                }
                delay(interval)
            }
        }
    }

    @Synchronized
    fun stop() {
        pollJob?.cancel()
        pollJob = null
    }

    /** Force an immediate re-check by restarting the ping loop. */
    @Synchronized
    fun recheckNow() {
        // cancel makes the old job inactive at once, so start passes its isActive check and
        // launches a fresh loop that pings immediately.
        pollJob?.cancel()
        start()
    }

    /**
     * Externally record that an API call recently failed, so the state updates
     * immediately instead of waiting for the next ping. Triggers a re-check.
     */
    fun recordFailure(message: String) {
        // A blank message falls back to generic text, and this state lasts only until the
        // restarted loop writes its first result.
        _state.value = ApiHealthState.Unreachable(message.ifBlank { "Server is unreachable. Please try again." })
        recheckNow()
    }

    private suspend fun checkOnce(): ApiHealthState {
        // Without a validated, internet-capable network the ping is skipped.
        if (!hasInternet()) {
            return ApiHealthState.Unreachable(
                "No internet connection. Check your Wi-Fi or mobile data and try again."
            )
        }

        // If no URL can be derived, the state stays Unknown and the loop retries in 30 s.
        val healthUrl = healthUrlOrNull() ?: return ApiHealthState.Unknown
        return runCatching {
            client.newCall(Request.Builder().url(healthUrl).get().build()).execute().use { response ->
                val body = response.body?.string().orEmpty()
                when {
                    response.isSuccessful -> ApiHealthState.Healthy
                    // 2xx is Healthy, 5xx is Degraded with the server's message if it has one, and
                    // any other code, such as 404, is Unreachable.
                    response.code in 500..599 -> {
                        val msg = parseMessage(body)
                            ?: "Server is having trouble (HTTP ${response.code}). Please try again in a moment."
                        ApiHealthState.Degraded(msg)
                    }
                    else -> ApiHealthState.Unreachable("Unexpected server response (HTTP ${response.code}).")
                }
            }
        }.getOrElse { throwable ->
            Log.d(TAG, "Health ping failed: ${throwable.message}", throwable)
            // Network errors and timeouts land here, and the exception message is shown when it is
            // not blank.
            ApiHealthState.Unreachable(
                throwable.message?.takeIf(String::isNotBlank) ?: "Server is unreachable. Please try again."
            )
        }
    }

    /**
     * Returns null for a blank body, invalid JSON or a missing or blank "message" field;
     * {"message":"db down"} gives "db down".
     */
    private fun parseMessage(body: String): String? {
        if (body.isBlank()) return null
        return runCatching {
            JSONObject(body).optString("message", "").takeIf(String::isNotBlank)
        }.getOrNull()
    }

    /** Derive the HTTP `/health` URL from the API base URL, falling back to the WebSocket URL. */
    private fun healthUrlOrNull(): String? {
        val endpoint = System.getProperty("gangugu.url.health", "https://api.example").takeIf(String::isNotBlank)
        val wsBase = endpoint ?: deriveHttpFromWs("wss://api.example/ws") ?: return null
        val uri = runCatching { URI.create(wsBase) }.getOrNull() ?: return null
        val scheme = uri.scheme ?: "http"
        val host = uri.host ?: return null
        val port = if (uri.port > 0) ":${uri.port}" else ""
        return "$scheme://$host$port/health"
    }

    private fun deriveHttpFromWs(wsUrl: String): String? {
        if (wsUrl.isBlank()) return null
        return when {
            wsUrl.startsWith("wss://") -> "https://" + wsUrl.removePrefix("wss://").removeSuffix("/ws")
            wsUrl.startsWith("ws://") -> "http://" + wsUrl.removePrefix("ws://").removeSuffix("/ws")
            else -> wsUrl.removeSuffix("/ws")
        }
    }

    private fun hasInternet(): Boolean {
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        // Requiring VALIDATED treats a network that the system has not confirmed working as
        // offline.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
