/*
 * Checks that AppUpdateRepository.downloadApk verifies the SHA-256 of the APK it fetches from the
 * StandInServers update host. update builds an AppUpdateInfo that points at the served APK with a
 * given hash. A wrong hash must give AppUpdateDownloadException and leave neither the APK nor its
 * .part file in the cache. The right hash returns the downloaded file.
 */
package com.welrario.gangugu.data.update

import com.welrario.gangugu.stubs.server.StandInServers
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppUpdateRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val servers = StandInServers().start()
    private val repository = AppUpdateRepository(app, OkHttpClient(), OkHttpClient())

    @After
    fun stop() = servers.stop()

    private fun update(sha256: String) = AppUpdateInfo(
        latestVersionCode = 99L,
        latestVersionName = "9.9",
        minSupportedVersionCode = 1L,
        forceUpdate = false,
        message = "",
        delivery = AppUpdateDelivery.APK,
        apkUrl = "${servers.updateBaseUrl}/downloads/gangugu-direct-99.apk",
        apkSha256 = sha256,
        storeUrl = null,
        channel = "direct",
    )

    @Test
    fun downloadWhoseSha256DoesNotMatchIsRefusedAndDiscarded() = runBlocking {
        // This is the path under cacheDir where the download is expected to land.
        val apk = File(app.cacheDir, "updates/gangugu-direct-99.apk")

        // Repeating "ab" 32 times gives 64 hex digits, a well-formed SHA-256 that does not match
        // the served bytes.
        val refused = repository.downloadApk(update(sha256 = "ab".repeat(32)))
        assertTrue(refused.exceptionOrNull() is AppUpdateDownloadException)
        // Neither the finished file nor the partial .part file may remain after a refusal.
        assertFalse(apk.exists() || File("${apk.path}.part").exists())

        // The hash is sent in upper case and still accepted, so the comparison ignores the case of
        // the hex digits.
        val accepted = repository.downloadApk(update(sha256 = servers.appUpdate.apkSha256.uppercase()))
        // The returned file must hold exactly the bytes the server sent.
        assertArrayEquals(servers.appUpdate.apkBytes, accepted.getOrThrow().readBytes())
    }
}
