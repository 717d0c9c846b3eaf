// Stand-in for the game API's health endpoint (GET /health), polled by ApiHealthRepository:
// any 2xx answer means Healthy.
package com.welrario.gangugu.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.json.JSONObject

class HealthStandIn : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "GET") {
            exchange.sendError(405, "METHOD_NOT_ALLOWED", "Use GET.")
            return
        }
        exchange.sendJson(200, JSONObject().put("status", "ok"))
    }
}
