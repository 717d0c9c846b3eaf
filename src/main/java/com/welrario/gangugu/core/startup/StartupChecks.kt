/*
 * Runs a startup reachability check on the IO dispatcher and packs the outcome into a
 * StartupCheckResult. run bounds the probe with an overall timeout and counts a timeout as
 * unreachable. The probe first requires a validated internet network, then builds a /health URL
 * and sends a GET request. A successful status means the backend is reachable, while network
 * exceptions and a missing URL give false. The URL comes from a system property with a built-in
 * default, falling back to an address derived from a WebSocket URL.
 */
package com.welrario.gangugu.core.startup

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

object StartupChecks {
    private const val TAG = "StartupChecks"
    private const val PING_TIMEOUT_MILLIS = 2_500L
    private const val DEFAULT_OVERALL_BUDGET_MILLIS = 4_000L

    suspend fun run(
        context: Context,
        overallTimeoutMillis: Long = DEFAULT_OVERALL_BUDGET_MILLIS,
    ): StartupCheckResult = withContext(Dispatchers.IO) {
        val start = System.currentTimeMillis()
        // The default budget is 4000 ms, above the 2500 ms per-call ping limit, so a slow ping
        // normally fails inside the call first; if the budget expires, the null result becomes
        // false.
        val backendReachable = withTimeoutOrNull(overallTimeoutMillis) {
            isBackendReachable(context)
        } ?: false

        // Wall-clock time covering the connectivity check and the ping.
        val elapsed = System.currentTimeMillis() - start
        // Update flags are always reported as false.
        StartupCheckResult(
            backendReachable = backendReachable,
            forceUpdateRequired = false,
            updateAvailable = false,
            installedVersionName = "1.1.7",
            installedVersionCode = 7L,
            durationMillis = elapsed,
        )
    }

    private fun isBackendReachable(context: Context): Boolean {
        if (!hasInternet(context)) {
            Log.d(TAG, "No network connectivity, skipping backend ping.")
            return false
        }
        val healthUrl = healthUrlOrNull() ?: return false
        return runCatching {
            val client = OkHttpClient.Builder()
                .connectTimeout(PING_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(PING_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .callTimeout(PING_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .build()
            // execute blocks the calling thread, which is why run switches to Dispatchers.IO.
            val response = client.newCall(Request.Builder().url(healthUrl).get().build()).execute()
            // use closes the response so its connection is released even though only the status is
            // read.
            response.use {
                val reachable = it.isSuccessful
                Log.d(TAG, "Backend ping $healthUrl -> code=${it.code}, ok=$reachable")
                reachable
            }
        }.getOrElse {
            Log.d(TAG, "Backend ping failed: ${it.message}")
            false
        }
    }

    private fun healthUrlOrNull(): String? {
        // The default applies only when the property is unset; a blank value falls through to the
        // WebSocket-derived address instead.
        val base = System.getProperty("gangugu.url.health", "https://game-backend.example").takeIf { it.isNotBlank() }
            ?: deriveHttpFromWs("wss://game-backend.example/ws")
            ?: return null
        return runCatching {
            val uri = URI.create(base)
            // A value without a scheme, like "game-backend.example", parses as a path with no
            // host, so the host check below returns null.
            val scheme = uri.scheme ?: "http"
            val host = uri.host ?: return null
            val port = if (uri.port > 0) ":${uri.port}" else ""
            "$scheme://$host$port/health"
        }.getOrNull()
    }

    private fun deriveHttpFromWs(wsUrl: String): String? {
        if (wsUrl.isBlank()) return null
        return when {
            wsUrl.startsWith("wss://") -> "https://" + wsUrl.removePrefix("wss://").removeSuffix("/ws")
            wsUrl.startsWith("ws://") -> "http://" + wsUrl.removePrefix("ws://").removeSuffix("/ws")
            else -> wsUrl.removeSuffix("/ws")
        }
    }

    /**
     * Requires both INTERNET and VALIDATED capabilities, so a connected network that has not
     * passed validation still counts as offline.
     */
    private fun hasInternet(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
