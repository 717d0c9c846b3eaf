/*
 * Asks the backend to approve one quick hint for a player in a match, and turns the HTTP reply
 * into a QuickHintApiResult. useHint builds the URL and JSON body and calls execute with the
 * signed-in user's cached ID token. On a 401 it gets a force-refreshed token and retries once.
 * execute sends the POST and passes the status code and parsed body to mapResponseToResult.
 * Network IOExceptions are recorded in ApiHealthRepository and returned as Error.
 */
package com.welrario.gangugu.data.online

import com.welrario.gangugu.data.health.ApiHealthRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Server-authoritative quick hint validation.
 */
@Singleton
class QuickHintApi @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val firebaseAuth: FirebaseAuth,
    private val apiHealthRepository: ApiHealthRepository,
) {
    /**
     * Runs on Dispatchers.IO because execute makes a blocking OkHttp call. With no signed-in user,
     * it returns Error and sends nothing.
     */
    suspend fun useHint(
        matchId: String,
        playerId: String,
        isPremium: Boolean,
    ): QuickHintApiResult = withContext(Dispatchers.IO) {
        val user = firebaseAuth.currentUser
            ?: return@withContext QuickHintApiResult.Error("Sign in required for online hints.")
        val baseUrl = System.getProperty("gangugu.url.hints", "https://hints.example").trimEnd('/')
        if (baseUrl.isBlank()) {
            return@withContext QuickHintApiResult.Error("Backend URL is not configured.")
        }
        val url = "$baseUrl/api/match/${matchId.trim()}/use-hint"
        // A null token is allowed, and execute then omits the Authorization header.
        val idToken = fetchIdToken(user, forceRefresh = false)
        val body = JSONObject()
            .put("playerId", playerId)
            .put("isPremium", isPremium)

        try {
            val outcome = execute(url, body, user.uid, idToken)
            // Retry once with a refreshed token when the cached one was rejected.
            if (outcome.statusCode == 401) {
                val refreshedToken = fetchIdToken(user, forceRefresh = true)
                // The retry happens only when a new non-blank token differs from the rejected one.
                // Otherwise the first 401 outcome, mapped to Error, is returned.
                if (!refreshedToken.isNullOrBlank() && refreshedToken != idToken) {
                    return@withContext execute(url, body, user.uid, refreshedToken).result
                }
            }
            outcome.result
        } catch (e: IOException) {
            apiHealthRepository.recordFailure(
                e.message?.takeIf { it.isNotBlank() } ?: "Cannot reach the Gangu Gu server.",
            )
            QuickHintApiResult.Error(e.message ?: "Network error.")
        }
    }

    private fun execute(
        url: String,
        body: JSONObject,
        userId: String,
        idToken: String?,
    ): HttpOutcome {
        val requestBuilder = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("X-User-Id", userId)
            .post(body.toString().toRequestBody(jsonMediaType))

        idToken?.takeIf { it.isNotBlank() }?.let { token ->
            requestBuilder.header("Authorization", "Bearer $token")
        }

        // use closes the response once the body has been read.
        okHttpClient.newCall(requestBuilder.build()).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // An empty or non-JSON body becomes an empty object, so the 200 mapping falls back to 0
            // for remaining and cap.
            val json = raw.takeIf { it.isNotBlank() }?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()
            return HttpOutcome(response.code, mapResponseToResult(response.code, json))
        }
    }

    /**
     * Any status not listed, including 401, becomes Error. Its text is the server's "message" or a
     * fallback such as "Hint validation failed (500)."
     */
    private fun mapResponseToResult(statusCode: Int, json: JSONObject): QuickHintApiResult {
        return when (statusCode) {
            200 -> QuickHintApiResult.Approved(
                remaining = json.optInt("remaining", 0),
                cap = json.optInt("cap", 0),
            )
            404 -> QuickHintApiResult.MatchNotFound
            403 -> QuickHintApiResult.NotInMatch
            402 -> QuickHintApiResult.InsufficientConsumable
            429 -> QuickHintApiResult.MatchLimitReached
            else -> QuickHintApiResult.Error(
                json.optString("message").takeIf { it.isNotBlank() }
                    ?: "Hint validation failed ($statusCode).",
            )
        }
    }

    /**
     * Any failure while getting the token yields null instead of an exception.
     */
    private suspend fun fetchIdToken(user: FirebaseUser, forceRefresh: Boolean): String? {
        return runCatching {
            user.getIdToken(forceRefresh).await().token
        }.getOrNull()
    }

    /**
     * Keeps the raw status code so useHint can spot a 401 after mapping.
     */
    private data class HttpOutcome(val statusCode: Int, val result: QuickHintApiResult)

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
}
