// Stand-in for the quick-match hint API (POST /api/match/{matchId}/use-hint, called by
// QuickHintApi): approves a player's hints in a quick match of the quick-match stand-in, up to the
// match's limit.
package com.welrario.gangugu.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.json.JSONException
import org.json.JSONObject

class HintStandIn(private val quickMatch: QuickMatchStandIn) : HttpHandler {
    private val usedHints = HashMap<String, Int>()

    override fun handle(exchange: HttpExchange) {
        val matchId = exchange.requestURI.path.removePrefix(PREFIX).removeSuffix(SUFFIX)
        if (exchange.requestMethod != "POST" || !exchange.requestURI.path.endsWith(SUFFIX) || matchId.isBlank()) {
            exchange.sendError(404, "NOT_FOUND", "No such hint resource.")
            return
        }
        val uid = exchange.authenticatedUid() ?: return
        val body = try {
            exchange.readJson()
        } catch (error: JSONException) {
            exchange.sendError(400, "INVALID_JSON", "The request body is not JSON.")
            return
        }
        val players = quickMatch.playerIdsOf(matchId)
        if (players == null) {
            exchange.sendError(404, "MATCH_NOT_FOUND", "This match does not exist.")
            return
        }
        if (uid !in players || body.optString("playerId", uid) != uid) {
            exchange.sendError(403, "NOT_IN_MATCH", "You are not a player of this match.")
            return
        }
        // The per-match limits the game screens show: 3 hints, 6 for premium players
        // (FreeAiHintsPerMatch / PremiumAiHintsPerMatch).
        val cap = if (body.optBoolean("isPremium", false)) 6 else 3
        val remaining = synchronized(usedHints) {
            val key = "$matchId/$uid"
            val used = usedHints[key] ?: 0
            if (used >= cap) -1 else (cap - used - 1).also { usedHints[key] = used + 1 }
        }
        if (remaining < 0) {
            exchange.sendError(429, "MATCH_LIMIT_REACHED", "No hints are left for this match.")
            return
        }
        exchange.sendJson(200, JSONObject().put("remaining", remaining).put("cap", cap))
    }

    private companion object {
        const val PREFIX = "/api/match/"
        const val SUFFIX = "/use-hint"
    }
}
