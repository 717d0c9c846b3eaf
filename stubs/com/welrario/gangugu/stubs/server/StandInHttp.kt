// Stand-in helpers shared by the HTTP stand-ins of the game's servers (payment backend, health,
// update API, hint API): JSON bodies, {code, message} errors and the ID-token check.
package com.welrario.gangugu.stubs.server

import com.google.firebase.auth.AuthAccountStore
import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject

internal fun HttpExchange.readJson(): JSONObject {
    val raw = requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
    return if (raw.isBlank()) JSONObject() else JSONObject(raw)
}

internal fun HttpExchange.sendBytes(status: Int, contentType: String, bytes: ByteArray) {
    responseHeaders.set("Content-Type", contentType)
    sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

internal fun HttpExchange.sendJson(status: Int, json: JSONObject) =
    sendBytes(status, "application/json; charset=utf-8", json.toString().toByteArray(Charsets.UTF_8))

/** Errors are answered as {code, message}, the shape the app's clients parse. */
internal fun HttpExchange.sendError(status: Int, code: String, message: String) =
    sendJson(status, JSONObject().put("code", code).put("message", message))

/**
 * The uid of a request whose X-User-Id matches the user of its Bearer ID token, as the Auth
 * stand-in knows them; otherwise answers 401 and returns null.
 */
internal fun HttpExchange.authenticatedUid(): String? {
    val userId = requestHeaders.getFirst("X-User-Id")?.trim().orEmpty()
    val token = requestHeaders.getFirst("Authorization")
        ?.takeIf { it.startsWith("Bearer ") }
        ?.removePrefix("Bearer ")
        ?.trim()
        .orEmpty()
    if (userId.isEmpty() || token.isEmpty()) {
        sendError(401, "UNAUTHORIZED", "Sign in required.")
        return null
    }
    if (AuthAccountStore.uidForIdToken(token) != userId) {
        sendError(401, "INVALID_AUTH", "The ID token does not belong to this user.")
        return null
    }
    return userId
}
