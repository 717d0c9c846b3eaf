/*
 * Checks a remote endpoint for app updates and downloads the announced APK into the app cache,
 * checking its SHA-256 digest. checkForUpdate fetches the payload on the IO dispatcher, stores the
 * raw body with a timestamp in private SharedPreferences, and parses it through
 * AppUpdatePayloadParser. If any step fails, it serves the stored payload when that payload is
 * still usable. downloadApk reuses an already verified file named by version code; otherwise it
 * streams the body into a ".part" file while hashing it, then moves that file into place. The same
 * "direct" channel string builds the endpoint path and both cache keys.
 */
package com.welrario.gangugu.data.update

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.content.edit
import androidx.core.content.pm.PackageInfoCompat
import com.welrario.gangugu.di.DownloadOkHttpClient
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class AppUpdateRepository @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val okHttpClient: OkHttpClient,
    // Used for the direct-APK download step (not the update-check call).
    @DownloadOkHttpClient private val downloadOkHttpClient: OkHttpClient
) {

    /**
     * Lazy, so the preferences file is opened only on the first cache read or write.
     */
    private val updateCache by lazy {
        appContext.getSharedPreferences(UPDATE_CACHE_PREFS, Context.MODE_PRIVATE)
    }

    fun currentVersion(): AppVersionInfo {
        // Flag 0 requests no extra package data, since only the version fields are read.
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        // PackageInfoCompat gives a long version code on every API level, and a null versionName
        // becomes "0.0.0".
        return AppVersionInfo(
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo),
            versionName = packageInfo.versionName ?: "0.0.0"
        )
    }

    fun canRequestPackageInstalls(): Boolean {
        // Before API 26 there is no per-app permission to install unknown sources, so the method
        // returns true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.packageManager.canRequestPackageInstalls()
        } else {
            true
        }
    }

    suspend fun checkForUpdate(): Result<AppUpdateCheckResult> = withContext(Dispatchers.IO) {
        // Read once before the request, so the live parse and the cached fallback compare against
        // the same installed version.
        val currentVersion = currentVersion()
        val result = runCatching {
            val requestUrl = updateEndpointUrl()
            val request = Request.Builder()
                .url(requestUrl)
                .get()
                .build()

            // A non-2xx response throws Server with its status code, which runCatching captures,
            // and a missing body becomes an empty string.
            val rawBody = okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw AppUpdateCheckError.Server(response.code)
                }
                response.body?.string().orEmpty()
            }

            // The body is stored before parsing, so the cache holds what any successful response
            // returned, even when parseCheckResult then throws and the fallback reads the stored
            // body back.
            cacheSuccessfulPayload(rawBody)
            parseCheckResult(
                currentVersion = currentVersion,
                rawBody = rawBody,
                usedCachedFallback = false
            )
        }
        // When the live check fails, serve the cached payload if it is still usable;
        // otherwise fail with the mapped AppUpdateCheckError.
        result.recoverCatching { error ->
            val fallback = cachedFallbackResult(currentVersion)
            // With no usable cache, the error is mapped and logged with its class name, plus "
            // (HTTP 503)" for a Server error with code 503. It is then rethrown, so the Result
            // fails with the mapped error.
            if (fallback == null) {
                val mapped = error.toAppUpdateCheckError()
                val statusLabel = (mapped as? AppUpdateCheckError.Server)?.statusCode?.let { " (HTTP $it)" }.orEmpty()
                Log.w(
                    "AppUpdateRepository",
                    "Update check failed with no cached fallback: ${mapped::class.simpleName}$statusLabel",
                    mapped.cause ?: mapped
                )
                throw mapped
            }
            // The original error is logged, and the cached result, parsed with usedCachedFallback
            // = true, becomes the success value.
            Log.w("AppUpdateRepository", "Update check failed; serving cached payload.", error)
            fallback
        }
    }

    /**
     * Download the APK backing [updateInfo] into the app's cache dir and return it.
     *
     * A blank / null [AppUpdateInfo.apkUrl] fails with [AppUpdateDownloadException],
     * as do an error response, an empty body, or bytes whose SHA-256 digest does not
     * match the optional, normalized [AppUpdateInfo.apkSha256]. A previously
     * downloaded file whose digest matches is reused without downloading again.
     * Every failure is captured into the returned Result.
     */
    suspend fun downloadApk(
        updateInfo: AppUpdateInfo,
        onProgress: (Int, Long, Long) -> Unit = { _, _, _ -> }
    ): Result<File> = withContext(Dispatchers.IO) {
        runCatching {
            // A null or blank URL fails before any file work is done.
            val url = updateInfo.apkUrl?.takeIf { it.isNotBlank() }
                ?: throw AppUpdateDownloadException(
                    "This update isn't available as a direct download. Please use the store to update."
                )

            // The boolean from mkdirs is ignored, and a directory that already exists is fine.
            val outDir = File(appContext.cacheDir, "updates").apply { mkdirs() }
            // Stable per-versionCode name so a retried install reuses the cached
            // APK instead of re-downloading.
            val outFile = File(outDir, "gangugu-direct-${updateInfo.latestVersionCode}.apk")

            val expectedSha256 = AppUpdatePayloadParser.normalizeSha256(updateInfo.apkSha256)
            // hashMatches returns true when no expected digest is given, so any existing file with
            // this name is reused in that case.
            if (outFile.exists() && hashMatches(outFile, expectedSha256)) {
                val size = outFile.length()
                onProgress(100, size, size)
                return@runCatching outFile
            }

            // The temporary file sits beside the final one, and any leftover from an earlier
            // attempt is deleted so each download starts empty.
            val partFile = File("${outFile.absolutePath}.part")
            partFile.parentFile?.mkdirs()
            if (partFile.exists()) {
                partFile.delete()
            }

            val request = Request.Builder().url(url).get().build()
            downloadOkHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw AppUpdateDownloadException(
                        "The update server returned an error (code ${response.code}). Please try again later."
                    )
                }
                val body = response.body
                    ?: throw AppUpdateDownloadException(
                        "The update download returned an empty file. Please try again."
                    )

                // Hash the bytes while copying them to disk so the APK is never
                // buffered whole in memory; progress reports are throttled.
                val digest = MessageDigest.getInstance("SHA-256")
                // OkHttp reports -1 for an unknown length, and a length of 0 is also treated as
                // unknown.
                val total = body.contentLength().takeIf { it > 0L } ?: -1L
                onProgress(0, 0L, total)
                body.byteStream().use { input ->
                    partFile.outputStream().use { output ->
                        val buffer = ByteArray(8 * 1024)
                        var written = 0L
                        var lastPercent = -1
                        var lastProgressAt = 0L
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            // A zero-byte read carries no data, so the loop just reads again.
                            if (read == 0) continue
                            digest.update(buffer, 0, read)
                            output.write(buffer, 0, read)
                            written += read
                            val now = System.currentTimeMillis()
                            // Capped at 99 so that 100 is reported only after the file is in
                            // place. For example, a total of 1000 with 995 bytes written gives 99.
                            val percent = if (total > 0L) {
                                ((written * 100L) / total).toInt().coerceIn(0, 99)
                            } else {
                                -1
                            }
                            val percentChanged = percent >= 0 && percent != lastPercent
                            val tick = now - lastProgressAt >= PROGRESS_THROTTLE_MS
                            // With a known total, a report needs both a new percentage and 250 ms
                            // since the last report. With an unknown total, a report with percent
                            // -1 is sent every 250 ms. The first chunk always passes the time
                            // check because lastProgressAt starts at 0.
                            val shouldReport = if (percent >= 0) {
                                percentChanged && tick
                            } else {
                                tick
                            }
                            if (shouldReport) {
                                onProgress(percent, written, total)
                                lastProgressAt = now
                                lastPercent = percent
                            }
                        }
                        output.flush()
                    }
                }

                // Formats each byte as two lowercase hex digits, giving 64 characters for the
                // comparison.
                val actualSha256 = digest.digest().joinToString("") { "%02x".format(it) }
                // The digest is checked only when an expected value exists, and on a mismatch the
                // partial file is removed before failing.
                if (expectedSha256 != null && actualSha256 != expectedSha256) {
                    partFile.delete()
                    throw AppUpdateDownloadException(
                        "The downloaded update failed its security check and was discarded for your safety. Please try again."
                    )
                }
            }

            // A file still at the target path did not match the expected digest, so it is removed
            // before the rename replaces it.
            if (outFile.exists()) {
                outFile.delete()
            }
            // renameTo can return false, so the method falls back to copying over the target and
            // then deleting the temporary file.
            if (!partFile.renameTo(outFile)) {
                partFile.copyTo(outFile, overwrite = true)
                partFile.delete()
            }
            val size = outFile.length()
            onProgress(100, size, size)
            outFile
        }
    }

    private fun updateEndpointUrl(): String {
        // The base URL comes from a JVM system property when set, and trailing slashes are trimmed
        // so the path has exactly one separator.
        val base = System.getProperty("gangugu.url.update", "https://updates.example").trimEnd('/')
        val channel = "direct".lowercase(Locale.ROOT)
        return "$base/api/app-update/$channel"
    }

    private fun parseCheckResult(
        currentVersion: AppVersionInfo,
        rawBody: String,
        usedCachedFallback: Boolean
    ): AppUpdateCheckResult {
        // The channel is passed positionally after the named arguments, which Kotlin allows only
        // because it is the last parameter.
        return AppUpdatePayloadParser.parse(
            currentVersion = currentVersion,
            rawBody = rawBody,
            usedCachedFallback = usedCachedFallback,
            "direct"
        )
    }

    private fun cachedFallbackResult(currentVersion: AppVersionInfo): AppUpdateCheckResult? {
        val payloadKey = cachePayloadKey()
        val timestampKey = cacheCheckedAtKey()
        // A missing payload, or a timestamp that is missing or not positive, means there is no
        // fallback.
        val cachedBody = updateCache.getString(payloadKey, null) ?: return null
        val cachedAtMs = updateCache.getLong(timestampKey, 0L)
        if (cachedAtMs <= 0L) return null

        // A stored payload that no longer parses yields no fallback instead of an error.
        val parsed = runCatching {
            parseCheckResult(
                currentVersion = currentVersion,
                rawBody = cachedBody,
                usedCachedFallback = true
            )
        }.getOrNull() ?: return null

        // A payload that requires an update is served at any age. Other payloads are served only
        // when they are between 0 and 6 h old, so one cached 7 h ago, or one with a future
        // timestamp, gives null.
        if (parsed.requiresUpdate) return parsed
        val ageMs = System.currentTimeMillis() - cachedAtMs
        return if (ageMs in 0..UPDATE_CACHE_FALLBACK_MAX_AGE_MS) parsed else null
    }

    private fun cacheSuccessfulPayload(rawBody: String) {
        // The androidx edit block applies the changes asynchronously by default, and it writes the
        // payload and its timestamp together.
        updateCache.edit {
            putString(cachePayloadKey(), rawBody)
            putLong(cacheCheckedAtKey(), System.currentTimeMillis())
        }
    }

    /**
     * Produces the key "payload_direct"; cacheCheckedAtKey produces "checked_at_direct" in the
     * same way.
     */
    private fun cachePayloadKey(): String =
        "payload_${"direct".lowercase(Locale.ROOT)}"

    private fun cacheCheckedAtKey(): String =
        "checked_at_${"direct".lowercase(Locale.ROOT)}"

    /**
     * Streams the file through the digest in 8 KiB chunks and builds the same hex format as the
     * download loop, so the two results compare directly.
     */
    private fun hashMatches(file: File, expectedSha256: String?): Boolean {
        if (expectedSha256 == null) return true
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(8 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                if (read == 0) continue
                digest.update(buffer, 0, read)
            }
        }
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        return actual == expectedSha256
    }

    private companion object {
        const val TAG = "AppUpdateRepository"
        // Minimum interval between download progress callbacks; when the total
        // size is known, the percentage must also have changed.
        const val PROGRESS_THROTTLE_MS = 250L

        // Maximum age of a cached payload that does not require an update before
        // it is no longer served as a fallback.
        const val UPDATE_CACHE_FALLBACK_MAX_AGE_MS = 6L * 60L * 60L * 1000L // 6h

        /**
         * Name of the private SharedPreferences file that holds the cached payload and its
         * timestamp.
         */
        const val UPDATE_CACHE_PREFS = "app_update_cache"
    }
}
