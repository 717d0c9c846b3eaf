// Stand-in for the payment/monetization backend that MonetizationApiClient calls: wallet, match
// results, reward claims, payment options, orders and world ranking, kept in memory per user.
// It is a billing stand-in: no payment can be made, so orders stay unpaid, status polling never
// reports paid and verification fails. Only test code may mark an order paid (markOrderPaid).
package com.welrario.gangugu.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.welrario.gangugu.domain.economy.WalletChangeReason
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PaymentBackendStandIn : HttpHandler {
    private class Account(var balance: Long, var premium: Boolean, var premiumPlan: String?) {
        val matchHistory = mutableListOf<JSONObject>()
        // Replies by clientRequestId, so a retried request is answered again and not applied twice.
        val replies = HashMap<String, JSONObject>()
        var signupRewardClaimed = false
        var lastLoginClaim: LocalDate? = null
        var loginDay = 0
        var lastWheelClaim: LocalDate? = null
    }

    private class Order(
        val orderId: String,
        val uid: String,
        val paymentMethod: String,
        val productType: String,
        val coins: Long,
        val premiumPlan: String?,
        val clientRequestId: String,
    ) {
        var transactionId: String? = null
        var receipt: String? = null
        var verified = false
    }

    private class BackendError(val status: Int, val code: String, override val message: String) : Exception(message)

    private val accounts = HashMap<String, Account>()
    private val orders = LinkedHashMap<String, Order>()

    /** Match results recorded for [uid], oldest first. */
    @Synchronized
    fun matchHistory(uid: String): List<JSONObject> = accounts[uid]?.matchHistory?.toList().orEmpty()

    /** Marks an order paid, as a payment provider would. Only tests call this. */
    @Synchronized
    internal fun markOrderPaid(orderId: String) {
        val order = orders[orderId] ?: error("Unknown order $orderId")
        order.transactionId = "stand-in-tx-$orderId"
        order.receipt = JSONObject().put("orderId", orderId).put("paidAt", Instant.now().toString()).toString()
    }

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        if (path.startsWith("checkout/")) {
            // The page the app opens in a browser for checkout; no payment can be made on it.
            val page = "Stand-in checkout for order ${path.removePrefix("checkout/")}: no payment is taken here."
            exchange.sendBytes(200, "text/plain; charset=utf-8", page.toByteArray())
            return
        }
        val uid = exchange.authenticatedUid() ?: return
        try {
            val body = if (exchange.requestMethod == "GET") JSONObject() else exchange.readJson()
            val reply = synchronized(this) { route(exchange, path, uid, body) }
            exchange.sendJson(200, reply)
        } catch (error: BackendError) {
            exchange.sendError(error.status, error.code, error.message)
        } catch (error: JSONException) {
            exchange.sendError(400, "INVALID_JSON", error.message ?: "Malformed JSON.")
        }
    }

    private fun route(exchange: HttpExchange, path: String, uid: String, body: JSONObject): JSONObject {
        val (method, action) = when {
            path == "user-balance" -> "GET" to { snapshot(account(uid)) }
            path == "bootstrap-user" -> "POST" to { bootstrap(uid, body) }
            path == "wallet-change" -> "POST" to { once(uid, body) { walletChange(it, body) } }
            path == "match-result" -> "POST" to { once(uid, body) { matchResult(it, body) } }
            path == "claim-signup-reward" -> "POST" to { once(uid, body) { signupReward(it, body) } }
            path == "claim-daily-login-reward" -> "POST" to { once(uid, body, ::dailyLogin) }
            path == "claim-daily-wheel-reward" -> "POST" to { once(uid, body, ::dailyWheel) }
            path == "payment-options" -> "GET" to { paymentOptions(exchange) }
            path == "create-order" -> "POST" to { createOrder(exchange, uid, body) }
            path.startsWith("order-status/") -> "GET" to { orderStatus(exchange, uid, path.removePrefix("order-status/")) }
            path == "verify-payment" -> "POST" to { verifyPayment(uid, body) }
            path == "leaderboard/world-ranking" -> "GET" to { worldRanking(uid) }
            else -> throw BackendError(404, "NOT_FOUND", "No route $path.")
        }
        if (exchange.requestMethod != method) throw BackendError(405, "METHOD_NOT_ALLOWED", "Use $method for $path.")
        return action()
    }

    private fun account(uid: String): Account =
        accounts[uid] ?: throw BackendError(404, "USER_NOT_FOUND", "No wallet exists for this user yet.")

    private fun snapshot(account: Account): JSONObject = JSONObject().put(
        "user",
        JSONObject()
            .put("coinBalance", account.balance)
            .put("premiumStatus", account.premium)
            .put("premiumPlan", account.premiumPlan),
    )

    /** Runs a change once per clientRequestId; a repeat gets the first reply. */
    private fun once(uid: String, body: JSONObject, change: (Account) -> JSONObject): JSONObject {
        val account = account(uid)
        val requestId = body.optString("clientRequestId").takeIf { it.isNotBlank() }
        requestId?.let { id -> account.replies[id]?.let { return it } }
        return change(account).also { reply -> requestId?.let { account.replies[it] = reply } }
    }

    private fun bootstrap(uid: String, body: JSONObject): JSONObject {
        // An existing wallet is kept; only a new user takes over the legacy balance and premium.
        val account = accounts.getOrPut(uid) {
            val premium = body.optBoolean("legacyPremiumStatus", false)
            Account(body.optLong("legacyBalance", 0L).coerceAtLeast(0L), premium, if (premium) "legacy" else null)
        }
        return snapshot(account)
    }

    private fun walletChange(account: Account, body: JSONObject): JSONObject {
        val reason = body.optString("reason")
        if (WalletChangeReason.values().none { it.name == reason }) {
            throw BackendError(400, "INVALID_REASON", "Unknown wallet change reason: $reason")
        }
        val amount = body.optLong("amount", 0L)
        if (account.balance + amount < 0L) {
            throw BackendError(409, "INSUFFICIENT_BALANCE", "Insufficient coins")
        }
        account.balance += amount
        return snapshot(account)
    }

    private fun matchResult(account: Account, body: JSONObject): JSONObject {
        val result = body.optString("result")
        if (result !in setOf("WIN", "LOSS", "DRAW")) {
            throw BackendError(400, "INVALID_RESULT", "Unknown match result: $result")
        }
        account.matchHistory += JSONObject(body.toString()).put("recordedAt", Instant.now().toString())
        // A match already played is settled even when the loss is larger than the balance.
        account.balance = (account.balance + body.optLong("coinsChange", 0L)).coerceAtLeast(0L)
        return snapshot(account)
    }

    private fun signupReward(account: Account, body: JSONObject): JSONObject {
        val amount = body.optLong("amount", 0L)
        if (amount <= 0L) throw BackendError(400, "INVALID_AMOUNT", "The reward amount must be positive.")
        if (account.signupRewardClaimed) throw BackendError(409, "ALREADY_CLAIMED", "Signup reward has already been claimed.")
        account.signupRewardClaimed = true
        account.balance += amount
        return snapshot(account)
    }

    private fun dailyLogin(account: Account): JSONObject {
        val today = LocalDate.now(ZoneOffset.UTC)
        if (account.lastLoginClaim == today) throw BackendError(409, "ALREADY_CLAIMED", "Today's login reward has already been claimed.")
        // A streak goes on only from yesterday's claim and stays at day 7 once reached, as in
        // EconomyLocalStore.
        account.loginDay = if (account.lastLoginClaim == today.minusDays(1)) (account.loginDay + 1).coerceAtMost(7) else 1
        account.lastLoginClaim = today
        val amount = LOGIN_REWARDS[account.loginDay - 1]
        account.balance += amount
        return rewardReply(account, amount, account.loginDay)
    }

    private fun dailyWheel(account: Account): JSONObject {
        val today = LocalDate.now(ZoneOffset.UTC)
        if (account.lastWheelClaim == today) throw BackendError(409, "ALREADY_CLAIMED", "Come back tomorrow for another spin!")
        account.lastWheelClaim = today
        // Eight steps from the remote-config defaults' 50 to 400, lower ones more likely, as the
        // app's guest wheel picks them.
        var roll = Random.nextInt(WHEEL_WEIGHTS.sum())
        val step = WHEEL_WEIGHTS.indices.first { index -> roll -= WHEEL_WEIGHTS[index]; roll < 0 }
        val amount = 50L + step * ((400L - 50L) / (WHEEL_WEIGHTS.size - 1))
        account.balance += amount
        return rewardReply(account, amount, null)
    }

    private fun rewardReply(account: Account, amount: Long, day: Int?): JSONObject =
        snapshot(account).put("reward", JSONObject().put("amount", amount).put("day", day))

    private fun paymentOptions(exchange: HttpExchange): JSONObject {
        val query = queryParams(exchange)
        val (country, source) = listOf("gpsCountryCode" to "gps", "networkCountryCode" to "network", "localeCountryCode" to "locale")
            .firstNotNullOfOrNull { (key, source) -> query[key]?.takeIf { it.isNotBlank() }?.let { it.uppercase() to source } }
            ?: (null to null)
        val option = JSONObject()
            .put("paymentMethod", "direct_nowpayments")
            .put("label", "NOWPayments")
            .put("type", "crypto")
            .put("regionLockedTo", JSONArray())
            .put("isPrimary", true)
        return JSONObject()
            .put("distribution", query["distribution"] ?: "direct")
            .put("resolvedCountryCode", country)
            .put("countrySource", source)
            .put("options", JSONArray().put(option))
    }

    private fun createOrder(exchange: HttpExchange, uid: String, body: JSONObject): JSONObject {
        account(uid)
        val requestId = body.optString("clientRequestId").ifBlank { UUID.randomUUID().toString() }
        val existing = orders.values.firstOrNull { it.uid == uid && it.clientRequestId == requestId }
        val order = existing ?: run {
            val method = body.optString("paymentMethod")
            if (method.isBlank()) throw BackendError(400, "INVALID_PAYMENT_METHOD", "A payment method is required.")
            val productType = body.optString("productType")
            val coins = body.optLong("coinsAmount", 0L)
            val plan = body.optString("premiumPlan").takeIf { it.isNotBlank() }
            when {
                productType == "coins" && coins <= 0L -> throw BackendError(400, "INVALID_AMOUNT", "A coin amount is required.")
                productType == "premium" && plan == null -> throw BackendError(400, "INVALID_PLAN", "A premium plan is required.")
                productType != "coins" && productType != "premium" -> throw BackendError(400, "INVALID_PRODUCT", "Unknown product type: $productType")
            }
            Order("order-${UUID.randomUUID()}", uid, method, productType, if (productType == "coins") coins else 0L, plan, requestId)
                .also { orders[it.orderId] = it }
        }
        return JSONObject().put(
            "order",
            JSONObject()
                .put("orderId", order.orderId)
                .put("paymentMethod", order.paymentMethod)
                .put("productType", order.productType)
                .put("amount", order.coins)
                .put("coinsGranted", order.coins)
                .put("premiumPlan", order.premiumPlan)
                .put("checkoutToken", "stand-in-${order.orderId}")
                .put("checkoutUrl", "${baseUrl(exchange)}/checkout/${order.orderId}")
                .put("checkoutPollAfterMs", POLL_AFTER_MS)
                .put("clientRequestId", order.clientRequestId),
        )
    }

    private fun orderStatus(exchange: HttpExchange, uid: String, orderId: String): JSONObject {
        val order = ownOrder(uid, orderId)
        val state = when {
            order.verified -> "verified"
            order.transactionId != null -> "paid"
            else -> "awaiting_user"
        }
        return JSONObject().put(
            "checkout",
            JSONObject()
                .put("orderId", order.orderId)
                .put("paymentMethod", order.paymentMethod)
                .put("providerLabel", "NOWPayments")
                .put("providerMode", "stand-in")
                .put("state", state)
                .put("checkoutUrl", "${baseUrl(exchange)}/checkout/${order.orderId}")
                .put("pollAfterMs", POLL_AFTER_MS)
                .put("transactionId", order.transactionId)
                .put("receipt", order.receipt),
        )
    }

    private fun verifyPayment(uid: String, body: JSONObject): JSONObject {
        val order = ownOrder(uid, body.optString("orderId"))
        val account = account(uid)
        if (order.transactionId == null || body.optString("transactionId") != order.transactionId) {
            throw BackendError(402, "PAYMENT_NOT_CONFIRMED", "The payment for this order has not been confirmed.")
        }
        if (!order.verified) {
            order.verified = true
            if (order.productType == "premium") {
                account.premium = true
                account.premiumPlan = order.premiumPlan
            } else {
                account.balance += order.coins
            }
        }
        return snapshot(account)
    }

    private fun ownOrder(uid: String, orderId: String): Order =
        orders[orderId]?.takeIf { it.uid == uid } ?: throw BackendError(404, "ORDER_NOT_FOUND", "No such order.")

    private fun worldRanking(uid: String): JSONObject {
        val ranked = accounts.entries.sortedWith(compareByDescending<Map.Entry<String, Account>> { it.value.balance }.thenBy { it.key })
        fun entry(index: Int) = JSONObject()
            .put("rank", index + 1)
            .put("userId", ranked[index].key)
            .put("coinBalance", ranked[index].value.balance)
        val userIndex = ranked.indexOfFirst { it.key == uid }
        return JSONObject().put(
            "ranking",
            JSONObject()
                .put("totalUsers", ranked.size)
                .put("userRank", userIndex + 1)
                .put("currentUser", if (userIndex >= 0) entry(userIndex) else null)
                .put("topPlayers", JSONArray().apply { for (index in 0 until minOf(TOP_PLAYERS, ranked.size)) put(entry(index)) }),
        )
    }

    private fun queryParams(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate { pair ->
            val (key, value) = pair.split('=', limit = 2)
            java.net.URLDecoder.decode(key, "UTF-8") to java.net.URLDecoder.decode(value, "UTF-8")
        }

    private fun baseUrl(exchange: HttpExchange): String =
        "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${exchange.localAddress.port}")

    private companion object {
        // EconomyLocalStore.rewardForDay, days 1 to 7.
        val LOGIN_REWARDS = longArrayOf(50L, 75L, 100L, 150L, 200L, 300L, 500L)
        // TopUpViewModel.pickLocalDailyWheelReward's weights.
        val WHEEL_WEIGHTS = intArrayOf(25, 20, 18, 14, 10, 7, 4, 2)
        const val POLL_AFTER_MS = 2_500L
        const val TOP_PLAYERS = 50
    }
}
