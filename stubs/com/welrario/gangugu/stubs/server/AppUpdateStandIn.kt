// Stand-in for the app update API (GET /api/app-update/{channel}, read by AppUpdateRepository)
// and its APK download, served over HTTPS by StandInServers. It announces the version it is given,
// by default standin.updateVersionCode / standin.updateVersionName or else the app's own, so the
// app sees no update unless one is set; the APK it serves is a placeholder archive with its real
// SHA-256.
package com.welrario.gangugu.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.welrario.gangugu.BuildConfig
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject

class AppUpdateStandIn(
    @Volatile var latestVersionCode: Long = java.lang.Long.getLong("standin.updateVersionCode", BuildConfig.VERSION_CODE.toLong()),
    @Volatile var latestVersionName: String = System.getProperty("standin.updateVersionName", BuildConfig.VERSION_NAME),
    @Volatile var minSupportedVersionCode: Long = BuildConfig.VERSION_CODE.toLong(),
) : HttpHandler {
    val apkBytes: ByteArray = placeholderApk()
    val apkSha256: String = MessageDigest.getInstance("SHA-256").digest(apkBytes)
        .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (exchange.requestMethod != "GET") {
            exchange.sendError(405, "METHOD_NOT_ALLOWED", "Use GET.")
            return
        }
        when {
            path.startsWith(APK_PATH) -> exchange.sendBytes(200, "application/vnd.android.package-archive", apkBytes)
            path.startsWith(CHECK_PATH) -> answerCheck(exchange, path.removePrefix(CHECK_PATH).trim('/'))
            else -> exchange.sendError(404, "NOT_FOUND", "No such update resource.")
        }
    }

    private fun answerCheck(exchange: HttpExchange, channel: String) {
        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${exchange.localAddress.port}"
        val body = JSONObject()
            .put("enabled", true)
            .put("latestVersionCode", latestVersionCode)
            .put("latestVersionName", latestVersionName)
            .put("minSupportedVersionCode", minSupportedVersionCode)
            // Only a version below the minimum must update; a newer one is offered.
            .put("forceUpdate", false)
            .put("delivery", "apk")
            .put("apkUrl", "https://$host$APK_PATH-$latestVersionCode.apk")
            .put("sha256", apkSha256)
            .put("message", "Version $latestVersionName is available.")
            .put("channel", channel.ifBlank { "direct" })
        exchange.sendJson(200, body)
    }

    private fun placeholderApk(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            // A fixed entry time keeps the archive, and so its hash, the same on every start.
            zip.putNextEntry(ZipEntry("stand-in.txt").apply { time = 0L })
            zip.write("Placeholder APK served by the update API stand-in.\n".toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    private companion object {
        const val CHECK_PATH = "/api/app-update/"
        const val APK_PATH = "/downloads/gangugu-direct"
    }
}
