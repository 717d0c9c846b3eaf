/*
 * Calls the monetization backend over HTTP for payment orders, payment verification, balances,
 * wallet changes, match settlement, reward claims and the world ranking, and maps each JSON reply
 * into a model object. Each public method switches to Dispatchers.IO, builds a JSONObject body or
 * a query map, and passes it to the path-based executeJsonRequest. That method reads the signed-in
 * Firebase user, builds the URL, attaches an ID token, and retries once on a 401. The URL-based
 * overload makes the blocking OkHttp call, reports network failures and 5xx replies to
 * ApiHealthRepository, and turns non-2xx replies into MonetizationBackendException. The private
 * parsers accept either a wrapped object or the bare reply, and fall back between camelCase and
 * snake_case keys.
 */
package com.welrario.gangugu.monetization.data

import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.monetization.model.MatchSettlementPayload
import com.welrario.gangugu.monetization.model.MonetizationBackendException
import com.welrario.gangugu.monetization.model.MonetizationSnapshot
import com.welrario.gangugu.monetization.model.PaymentCheckoutPhase
import com.welrario.gangugu.monetization.model.PaymentCheckoutStatus
import com.welrario.gangugu.monetization.model.PaymentCountryHints
import com.welrario.gangugu.monetization.model.PaymentMethod
import com.welrario.gangugu.monetization.model.PaymentOption
import com.welrario.gangugu.monetization.model.PaymentOptionsSnapshot
import com.welrario.gangugu.monetization.model.PaymentOrder
import com.welrario.gangugu.monetization.model.PaymentProductType
import com.welrario.gangugu.monetization.model.RewardClaimResult
import com.welrario.gangugu.monetization.model.WorldRankingEntry
import com.welrario.gangugu.monetization.model.WorldRankingSnapshot
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Injected as a singleton, so one instance shares the OkHttpClient, FirebaseAuth and health
 * repository across all callers.
 */
@Singleton
class MonetizationApiClient @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val firebaseAuth: FirebaseAuth,
    private val apiHealthRepository: ApiHealthRepository
) {
    /**
     * Content type for every non-GET request body, including the empty "{}" sent when a caller
     * passes no body.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun createOrder(
        paymentMethod: PaymentMethod,
        productType: PaymentProductType,
        coinsAmount: Int?,
        premiumPlan: String?,
        distribution: String?,
        countryHints: PaymentCountryHints,
        clientRequestId: String
    ): PaymentOrder = withContext(Dispatchers.IO) {
        // org.json drops a key whose value is null, so a null coinsAmount, premiumPlan,
        // distribution or country hint is left out of the request rather than sent as null.
        val body = JSONObject()
            .put("paymentMethod", paymentMethod.backendValue)
            .put("productType", productType.name.lowercase())
            .put("coinsAmount", coinsAmount)
            .put("premiumPlan", premiumPlan)
            .put("distribution", distribution)
            .put("gpsCountryCode", countryHints.gpsCountryCode)
            .put("networkCountryCode", countryHints.networkCountryCode)
            .put("localeCountryCode", countryHints.localeCountryCode)
            .put("clientRequestId", clientRequestId)

        val json = executeJsonRequest("create-order", "POST", body)
        // The order may come wrapped under "order" or as the top-level object; both shapes parse
        // the same way.
        val order = json.optJSONObject("order") ?: json
        // Missing reply fields fall back to the request values, for example a blank paymentMethod
        // or clientRequestId. valueOf throws IllegalArgumentException for a productType that
        // matches no enum constant after uppercasing. A poll delay of 0 or below becomes null, so
        // 0 maps to null and 1500 stays 1500.
        PaymentOrder(
            orderId = order.optString("orderId"),
            paymentMethod = PaymentMethod.fromBackendValue(
                order.optString("paymentMethod", paymentMethod.backendValue).ifBlank { paymentMethod.backendValue }
            ),
            productType = PaymentProductType.valueOf(order.optString("productType", productType.name).uppercase()),
            amount = order.optLong("amount"),
            coinsGranted = order.optLong("coinsGranted"),
            premiumPlan = order.optString("premiumPlan").ifBlank { null },
            checkoutToken = order.optString("checkoutToken"),
            checkoutUrl = order.optString("checkoutUrl").ifBlank { null },
            checkoutExpiresAt = order.optString("checkoutExpiresAt").ifBlank { null },
            checkoutPollAfterMs = order.optLong("checkoutPollAfterMs").takeIf { it > 0L },
            clientRequestId = order.optString("clientRequestId").ifBlank { clientRequestId }
        )
    }

    suspend fun verifyPayment(
        orderId: String?,
        paymentMethod: PaymentMethod,
        transactionId: String?,
        receipt: String?,
        clientRequestId: String?
    ): MonetizationSnapshot = withContext(Dispatchers.IO) {
        // Null orderId, transactionId, receipt or clientRequestId values are omitted from the body
        // by org.json.
        val body = JSONObject()
            .put("orderId", orderId)
            .put("paymentMethod", paymentMethod.backendValue)
            .put("transactionId", transactionId)
            .put("receipt", receipt)
            .put("clientRequestId", clientRequestId)
        // The reply is read as the user's updated balance and premium state.
        parseSnapshot(executeJsonRequest("verify-payment", "POST", body))
    }

    suspend fun getUserBalance(): MonetizationSnapshot = withContext(Dispatchers.IO) {
        // GET with no body; the snapshot is parsed the same way as the POST endpoints.
        parseSnapshot(executeJsonRequest("user-balance", "GET"))
    }

    suspend fun getPaymentOptions(
        distribution: String?,
        countryHints: PaymentCountryHints
    ): PaymentOptionsSnapshot = withContext(Dispatchers.IO) {
        // Null or blank hints and distribution are dropped when the URL is built, so the query
        // carries only the values that are known.
        parsePaymentOptions(
            executeJsonRequest(
                path = "payment-options",
                method = "GET",
                queryParams = mapOf(
                    "distribution" to distribution,
                    "gpsCountryCode" to countryHints.gpsCountryCode,
                    "networkCountryCode" to countryHints.networkCountryCode,
                    "localeCountryCode" to countryHints.localeCountryCode
                )
            )
        )
    }

    suspend fun getOrderStatus(orderId: String): PaymentCheckoutStatus = withContext(Dispatchers.IO) {
        // The reply may wrap the status under "checkout"; see parseOrderStatus.
        parseOrderStatus(executeJsonRequest("order-status/$orderId", "GET"))
    }

    suspend fun bootstrapUser(
        legacyBalance: Long,
        legacyPremiumStatus: Boolean
    ): MonetizationSnapshot = withContext(Dispatchers.IO) {
        // Sends the caller's legacy balance and premium flag, and returns the snapshot the server
        // replies with.
        val body = JSONObject()
            .put("legacyBalance", legacyBalance)
            .put("legacyPremiumStatus", legacyPremiumStatus)
        parseSnapshot(executeJsonRequest("bootstrap-user", "POST", body))
    }

    suspend fun applyWalletChange(
        reason: WalletChangeReason,
        amount: Long,
        metadata: Map<String, Any?>,
        clientRequestId: String?
    ): MonetizationSnapshot = withContext(Dispatchers.IO) {
        val metadataJson = JSONObject()
        // Each metadata entry is copied with put, so an entry whose value is null is left out of
        // the nested object.
        metadata.forEach { (key, value) -> metadataJson.put(key, value) }
        // reason is sent as the enum constant name, unchanged in case.
        val body = JSONObject()
            .put("reason", reason.name)
            .put("amount", amount)
            .put("metadata", metadataJson)
            .put("clientRequestId", clientRequestId)
        parseSnapshot(executeJsonRequest("wallet-change", "POST", body))
    }

    suspend fun submitMatchResult(
        payload: MatchSettlementPayload,
        clientRequestId: String?
    ): MonetizationSnapshot = withContext(Dispatchers.IO) {
        // Every payload field is copied as is; any null field is omitted from the body.
        val body = JSONObject()
            .put("type", payload.type)
            .put("result", payload.result)
            .put("moves", payload.moves)
            .put("coinsChange", payload.coinsChange)
            .put("opponent", payload.opponent)
            .put("botDifficulty", payload.botDifficulty)
            .put("clientRequestId", clientRequestId)
        parseSnapshot(executeJsonRequest("match-result", "POST", body))
    }

    suspend fun claimSignupReward(
        amount: Long,
        clientRequestId: String?,
        metadata: Map<String, Any?>
    ): MonetizationSnapshot = withContext(Dispatchers.IO) {
        val metadataJson = JSONObject()
        metadata.forEach { (key, value) -> metadataJson.put(key, value) }
        // Same shape as applyWalletChange, but the amount is sent to the signup-reward endpoint
        // with no reason field.
        val body = JSONObject()
            .put("amount", amount)
            .put("clientRequestId", clientRequestId)
            .put("metadata", metadataJson)
        parseSnapshot(executeJsonRequest("claim-signup-reward", "POST", body))
    }

    suspend fun claimDailyLoginReward(
        clientRequestId: String?,
        metadata: Map<String, Any?>
    ): RewardClaimResult = withContext(Dispatchers.IO) {
        val metadataJson = JSONObject()
        metadata.forEach { (key, value) -> metadataJson.put(key, value) }
        val body = JSONObject()
            .put("clientRequestId", clientRequestId)
            .put("metadata", metadataJson)
        // Unlike the balance endpoints, this returns a RewardClaimResult, which also carries the
        // granted amount and day.
        parseRewardClaim(executeJsonRequest("claim-daily-login-reward", "POST", body))
    }

    suspend fun claimDailyWheelReward(
        clientRequestId: String?,
        metadata: Map<String, Any?>
    ): RewardClaimResult = withContext(Dispatchers.IO) {
        val metadataJson = JSONObject()
        metadata.forEach { (key, value) -> metadataJson.put(key, value) }
        val body = JSONObject()
            .put("clientRequestId", clientRequestId)
            .put("metadata", metadataJson)
        // The body has the same shape as the daily login claim; only the endpoint differs.
        parseRewardClaim(executeJsonRequest("claim-daily-wheel-reward", "POST", body))
    }

    suspend fun getWorldRanking(): WorldRankingSnapshot = withContext(Dispatchers.IO) {
        // The ranking may come wrapped under "ranking" or at the top level.
        parseWorldRanking(executeJsonRequest("leaderboard/world-ranking", "GET"))
    }

    /**
     * Shared entry point for all public calls. It resolves the user, URL and token, then delegates
     * to the URL-based overload.
     */
    private suspend fun executeJsonRequest(
        path: String,
        method: String,
        body: JSONObject? = null,
        queryParams: Map<String, String?> = emptyMap()
    ): JSONObject {
        // Throws IllegalStateException before any network work when nobody is signed in.
        val user = firebaseAuth.currentUser ?: error("Sign in required for monetization.")
        val baseUrl = System.getProperty("gangugu.url.backend", "https://backend.example").trimEnd('/')
        val relativePath = path.trimStart('/')
        // toHttpUrl throws IllegalArgumentException if the joined string is not a valid http or
        // https URL.
        val requestUrl = "$baseUrl/$relativePath".toHttpUrl().newBuilder().apply {
            queryParams.forEach { (key, value) ->
                if (!value.isNullOrBlank()) {
                    // addQueryParameter percent-encodes the value; null or blank values are
                    // skipped entirely.
                    addQueryParameter(key, value)
                }
            }
        }.build().toString()
        // A null token is not fatal here: the first request is then sent without an Authorization
        // header.
        val firstToken = fetchIdToken(user, forceRefresh = false)
        return try {
            executeJsonRequest(
                url = requestUrl,
                method = method,
                body = body,
                userId = user.uid,
                idToken = firstToken
            )
        } catch (error: MonetizationBackendException) {
            // On 401, retry once with a force-refreshed token if it differs from the first one.
            if (error.statusCode != 401) {
                // Only 401 triggers a retry; every other backend error propagates unchanged.
                throw error
            }
            val refreshedToken = fetchIdToken(user, forceRefresh = true)
            // Retrying is pointless without a new token, so the original 401 is rethrown when the
            // refresh fails or returns the same token.
            if (refreshedToken.isNullOrBlank() || refreshedToken == firstToken) {
                throw error
            }
            // Exactly one retry: a failure here propagates as is.
            executeJsonRequest(
                url = requestUrl,
                method = method,
                body = body,
                userId = user.uid,
                idToken = refreshedToken
            )
        }
    }

    private suspend fun fetchIdToken(
        user: FirebaseUser,
        forceRefresh: Boolean
    ): String? = runCatching {
        // runCatching turns any failure to obtain a token into null instead of an exception.
        user.getIdToken(forceRefresh).await().token
    }.getOrNull()

    /**
     * Blocking call; every public caller reaches it from inside withContext(Dispatchers.IO).
     */
    private fun executeJsonRequest(
        url: String,
        method: String,
        body: JSONObject?,
        userId: String,
        idToken: String?
    ): JSONObject {
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("X-User-Id", userId)
            .apply {
                if (!idToken.isNullOrBlank()) {
                    header("Authorization", "Bearer $idToken")
                }
            }
            .apply {
                // GET sends no body. Every other method sends the given body or "{}", because
                // OkHttp requires a body for POST.
                if (method == "GET") {
                    get()
                } else {
                    method(method, (body ?: JSONObject()).toString().toRequestBody(jsonMediaType))
                }
            }
            .build()

        val response = try {
            okHttpClient.newCall(request).execute()
        } catch (error: IOException) {
            // Network failures are recorded with the exception message, or a fixed user-facing
            // text when that message is blank, then rethrown to the caller.
            apiHealthRepository.recordFailure(
                error.message?.ifBlank { null }
                    ?: "Cannot reach the Gangu Gu server. Check your connection and try again."
            )
            throw error
        }

        // use closes the response on every path, including the exception thrown for error codes.
        response.use {
            val raw = response.body?.string().orEmpty().takeIf { it.isNotBlank() }
            // An empty or blank body becomes an empty JSONObject. A body that is not a JSON object
            // makes the JSONObject constructor throw JSONException.
            val json = raw?.let { JSONObject(it) } ?: JSONObject()
            if (!response.isSuccessful) {
                // The backend's "code" and "message" fields are used when present. Otherwise the
                // message names the status, e.g. "Monetization backend request failed (403)."
                val code = json.optString("code").ifBlank { null }
                val message = json.optString("message").ifBlank {
                    "Monetization backend request failed (${response.code})."
                }
                // Only 5xx replies count as server health failures; 4xx errors are thrown without
                // being recorded.
                if (response.code in 500..599) {
                    apiHealthRepository.recordFailure(message)
                }
                throw MonetizationBackendException(
                    statusCode = response.code,
                    errorCode = code,
                    message = message
                )
            }
            // A successful reply with no body returns an empty object, which the parsers turn into
            // zero or null fields.
            return json
        }
    }

    private fun parseSnapshot(json: JSONObject): MonetizationSnapshot {
        // Reads the "user" object if present, else the top level. coinBalance falls back to
        // coin_balance, so {"user":{"coin_balance":250}} gives 250, and 0 if neither key exists.
        val user = json.optJSONObject("user") ?: json
        return MonetizationSnapshot(
            coinBalance = user.optLong("coinBalance", user.optLong("coin_balance")),
            premiumStatus = if (user.has("premiumStatus")) {
                user.optBoolean("premiumStatus")
            } else {
                user.optBoolean("premium_status")
            },
            premiumPlan = user.optString("premiumPlan").ifBlank {
                user.optString("premium_plan").ifBlank { null }
            }
        )
    }

    private fun parsePaymentOptions(json: JSONObject): PaymentOptionsSnapshot {
        val optionsArray = json.optJSONArray("options") ?: JSONArray()
        val options = buildList {
            for (index in 0 until optionsArray.length()) {
                // Entries that are not objects, or whose paymentMethod is not recognised, are
                // skipped rather than failing the whole list.
                val option = optionsArray.optJSONObject(index) ?: continue
                val paymentMethod = PaymentMethod.fromBackendValueOrNull(option.optString("paymentMethod"))
                    ?: continue
                add(
                    PaymentOption(
                        paymentMethod = paymentMethod,
                        label = option.optString("label").ifBlank { paymentMethod.defaultLabel },
                        type = option.optString("type").ifBlank { "unknown" },
                        regionLockedTo = option.optJSONArray("regionLockedTo")?.toStringList() ?: emptyList(),
                        isPrimary = option.optBoolean("isPrimary", false)
                    )
                )
            }
        }
        return PaymentOptionsSnapshot(
            distribution = json.optString("distribution", "direct"),
            resolvedCountryCode = json.optString("resolvedCountryCode").ifBlank { null },
            countrySource = json.optString("countrySource").ifBlank { null },
            options = options,
            unavailableReason = json.optString("unavailableReason").ifBlank { null }
        )
    }

    private fun parseOrderStatus(json: JSONObject): PaymentCheckoutStatus {
        val checkout = json.optJSONObject("checkout") ?: json
        return PaymentCheckoutStatus(
            orderId = checkout.optString("orderId"),
            paymentMethod = PaymentMethod.fromBackendValue(
                checkout.optString("paymentMethod").ifBlank { PaymentMethod.DIRECT_NOWPAYMENTS.backendValue }
            ),
            providerLabel = checkout.optString("providerLabel").ifBlank { null },
            providerMode = checkout.optString("providerMode").ifBlank { null },
            state = PaymentCheckoutPhase.fromBackendValue(checkout.optString("state")),
            checkoutUrl = checkout.optString("checkoutUrl").ifBlank { null },
            checkoutExpiresAt = checkout.optString("checkoutExpiresAt").ifBlank { null },
            checkoutPollAfterMs = checkout.optLong("pollAfterMs").takeIf { it > 0L },
            transactionId = checkout.optString("transactionId").ifBlank { null },
            receipt = checkout.optString("receipt").ifBlank { null },
            message = checkout.optString("message").ifBlank { null }
        )
    }

    private fun parseRewardClaim(json: JSONObject): RewardClaimResult {
        val user = json.optJSONObject("user") ?: json
        // The reward block is read from the top-level reply, not from "user"; when it is absent,
        // the amount is 0 and the day is null.
        val reward = json.optJSONObject("reward") ?: JSONObject()
        return RewardClaimResult(
            coinBalance = user.optLong("coinBalance", user.optLong("coin_balance")),
            premiumStatus = if (user.has("premiumStatus")) {
                user.optBoolean("premiumStatus")
            } else {
                user.optBoolean("premium_status")
            },
            rewardAmount = reward.optLong("amount", reward.optLong("coinsDelta")),
            rewardDay = reward.optInt("day").takeIf { it > 0 }
        )
    }

    private fun parseWorldRanking(json: JSONObject): WorldRankingSnapshot {
        val ranking = json.optJSONObject("ranking") ?: json
        val topPlayersArray = ranking.optJSONArray("topPlayers") ?: JSONArray()
        val topPlayers = buildList {
            for (index in 0 until topPlayersArray.length()) {
                // Non-object entries are skipped, so topPlayers may be shorter than the array.
                val entry = topPlayersArray.optJSONObject(index) ?: continue
                add(parseWorldRankingEntry(entry))
            }
        }
        return WorldRankingSnapshot(
            totalUsers = ranking.optInt("totalUsers", topPlayers.size),
            userRank = ranking.optInt("userRank", 0),
            currentUser = ranking.optJSONObject("currentUser")?.let(::parseWorldRankingEntry),
            topPlayers = topPlayers
        )
    }

    private fun parseWorldRankingEntry(json: JSONObject): WorldRankingEntry {
        // A blank displayName becomes "Player_" plus the first four characters of userId. For
        // example, "abc123" gives "Player_abc1", and an empty userId gives "Player_".
        return WorldRankingEntry(
            rank = json.optInt("rank", 0),
            userId = json.optString("userId"),
            displayName = json.optString("displayName").ifBlank {
                "Player_${json.optString("userId").take(4)}"
            },
            coinBalance = json.optLong("coinBalance", json.optLong("coin_balance"))
        )
    }

    private fun org.json.JSONArray.toStringList(): List<String> = buildList {
        for (index in 0 until length()) {
            // Blank strings are dropped, so an array like ["US", ""] yields only ["US"].
            optString(index).takeIf { it.isNotBlank() }?.let(::add)
        }
    }
}
