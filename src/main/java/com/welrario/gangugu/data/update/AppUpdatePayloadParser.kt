/*
 * Turns a remote update-config JSON body into an AppUpdateCheckResult for the running version.
 * parse reads each field with lenient defaults and picks a delivery route through resolveDelivery.
 * Only when a newer versionCode is offered does it check that route's URL with parseScheme and the
 * hash with normalizeSha256. A disabled payload, or one with no newer code, gives a result without
 * update info; a newer code without a usable route throws from require.
 */
package com.welrario.gangugu.data.update

import java.net.URI
import java.util.Locale
import org.json.JSONObject

object AppUpdatePayloadParser {
    /**
     * A store link may use only these schemes; https is among them, so a plain web page also
     * passes isAllowedStoreUrl.
     */
    private val ALLOWED_STORE_URL_SCHEMES = setOf(
        "https",
        "market",
        "appmarket",
        "samsungapps",
        "aptoide",
        "aptodl"
    )

    private const val SHA256_HEX_LENGTH = 64

    fun parse(
        currentVersion: AppVersionInfo,
        rawBody: String,
        usedCachedFallback: Boolean,
        fallbackChannel: String
    ): AppUpdateCheckResult {
        // Malformed JSON throws out of parse; enabled defaults to true, so only an explicit false
        // switches the check off.
        val json = JSONObject(rawBody)
        val enabled = json.optBoolean("enabled", true)
        if (!enabled) {
            return AppUpdateCheckResult(
                currentVersion = currentVersion,
                updateInfo = null,
                requiresUpdate = false,
                usedCachedFallback = usedCachedFallback
            )
        }

        // Missing version fields fall back to the current values, so a payload without
        // latestVersionCode never offers an update.
        val latestVersionCode = json.optLong("latestVersionCode", currentVersion.versionCode)
        val latestVersionName = json.optString("latestVersionName", currentVersion.versionName)
        val minSupportedVersionCode = json.optLong("minSupportedVersionCode", currentVersion.versionCode)
        val forceUpdate = json.optBoolean("forceUpdate", true)
        val apkUrl = json.optString("apkUrl").takeIf { it.isNotBlank() }
        val sha256 = normalizeSha256(json.optString("sha256"))
        val storeUrl = json.optString("storeUrl").takeIf { it.isNotBlank() }
        val delivery = resolveDelivery(
            rawDelivery = json.optString("delivery"),
            hasApkUrl = !apkUrl.isNullOrBlank(),
            hasStoreUrl = !storeUrl.isNullOrBlank(),
            fallbackChannel = fallbackChannel
        )

        // require throws IllegalArgumentException, so a newer version with a bad APK or store link
        // fails the whole parse instead of reporting no update.
        val availableUpdate = if (latestVersionCode > currentVersion.versionCode) {
            when (delivery) {
                AppUpdateDelivery.APK -> {
                    require(!apkUrl.isNullOrBlank() && isHttpsUrl(apkUrl)) {
                        "APK update URL must be configured with HTTPS."
                    }
                    require(!sha256.isNullOrBlank()) {
                        "APK update verification hash is not configured."
                    }
                }
                AppUpdateDelivery.STORE -> {
                    require(!storeUrl.isNullOrBlank() && isAllowedStoreUrl(storeUrl)) {
                        "Store update URL is not configured."
                    }
                }
            }
            AppUpdateInfo(
                latestVersionCode = latestVersionCode,
                latestVersionName = latestVersionName,
                minSupportedVersionCode = minSupportedVersionCode,
                forceUpdate = forceUpdate,
                message = json.optString("message", "A new version is required before you can continue."),
                delivery = delivery,
                apkUrl = apkUrl,
                apkSha256 = sha256,
                storeUrl = storeUrl,
                channel = json.optString("channel").takeIf { it.isNotBlank() } ?: fallbackChannel
            )
        } else {
            null
        }

        return AppUpdateCheckResult(
            currentVersion = currentVersion,
            updateInfo = availableUpdate,
            requiresUpdate = availableUpdate?.let {
                // Example: current 10, latest 12, minimum 11, forceUpdate false gives 10 < 11, so
                // the update is required; with minimum 10 it stays optional.
                it.forceUpdate || currentVersion.versionCode < it.minSupportedVersionCode
            } ?: false,
            usedCachedFallback = usedCachedFallback
        )
    }

    /**
     * Trims, lowercases and drops every non-hex character, such as colon separators, then keeps
     * the result only if exactly 64 digits remain; null or any other length gives null.
     */
    fun normalizeSha256(value: String?): String? {
        val normalized = value
            ?.trim()
            ?.lowercase(Locale.ROOT)
            ?.replace(Regex("[^a-f0-9]"), "")
            .orEmpty()
        return normalized.takeIf { it.length == SHA256_HEX_LENGTH }
    }

    /**
     * An explicit delivery value wins, then a store URL without an APK URL means STORE. Example:
     * no delivery field, both URLs set, channel direct gives APK; any other channel gives STORE.
     */
    private fun resolveDelivery(
        rawDelivery: String?,
        hasApkUrl: Boolean,
        hasStoreUrl: Boolean,
        fallbackChannel: String
    ): AppUpdateDelivery {
        val explicit = rawDelivery?.trim()?.lowercase(Locale.ROOT)
        return when {
            explicit == "store" -> AppUpdateDelivery.STORE
            explicit == "apk" -> AppUpdateDelivery.APK
            hasStoreUrl && !hasApkUrl -> AppUpdateDelivery.STORE
            fallbackChannel.equals("direct", ignoreCase = true) -> AppUpdateDelivery.APK
            else -> AppUpdateDelivery.STORE
        }
    }

    private fun isHttpsUrl(value: String): Boolean = parseScheme(value) == "https"

    private fun isAllowedStoreUrl(value: String): Boolean = parseScheme(value) in ALLOWED_STORE_URL_SCHEMES

    private fun parseScheme(value: String): String? {
        val schemeFromUri = runCatching { URI(value).scheme?.lowercase(Locale.ROOT) }.getOrNull()
        if (schemeFromUri != null) return schemeFromUri
        return value.trim()
            .substringBefore(':', "")
            .lowercase(Locale.ROOT)
            .takeIf { it.isNotBlank() }
    }
}
