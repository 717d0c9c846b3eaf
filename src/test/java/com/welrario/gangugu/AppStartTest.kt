package com.welrario.gangugu

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.core.os.LocaleListCompat
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.welrario.gangugu.core.sound.MusicTrack
import com.welrario.gangugu.core.sound.SoundManager
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.data.online.OnlineSocketClientManager
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.presentation.AppGraph
import com.welrario.gangugu.ui.screens.shown
import com.welrario.gangugu.ui.screens.stepFrame
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer

/** Starts the app as the launcher or a link does, with every server address pointed at the stand-ins. */
open class AppStartHarness {
    @get:Rule val compose = createEmptyComposeRule()
    protected val app = RuntimeEnvironment.getApplication()
    // Starts the stand-ins and points the app's server settings and network at them.
    protected val graph = AppGraph()

    init {
        FirebaseAuth.getInstance().signOut()
        // The device's part: Robolectric's MediaPlayer prepares only sources it has media info for.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /** The last route the navigation graph reported. */
    protected fun route(): String? =
        ShadowLog.getLogsForTag("GanguAppNavigation").lastOrNull()?.msg?.removePrefix("route: ")

    /** Launches MainActivity with [intent] and steps its frames until it leaves the splash (30 s at most). */
    protected fun start(intent: Intent = launcherIntent()): ActivityScenario<MainActivity> =
        launch(intent).also { stepUntil(30_000L) { route() !in listOf(null, "null", "splash") } }

    /** Launches MainActivity and, as the device would, reports its sound effects loaded. */
    protected fun launch(intent: Intent = launcherIntent()): ActivityScenario<MainActivity> {
        // Frames are stepped by hand: the splash animates forever, so the clock never rests.
        compose.mainClock.autoAdvance = false
        return ActivityScenario.launch<MainActivity>(intent).also { scenario ->
            scenario.onActivity { activity ->
                val pool = SoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
                    .get(activity.soundManager) as SoundPool
                // Robolectric's SoundPool reports no load itself; the music files are not in it.
                R.raw::class.java.fields.forEach { runCatching { shadowOf(pool).notifyResourceLoaded(it.getInt(null), true) } }
            }
        }
    }

    /** Steps frames until [done], for [timeoutMs] at most. */
    protected fun stepUntil(timeoutMs: Long = 10_000L, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) compose.stepFrame()
    }

    protected fun launcherIntent() = Intent(app, MainActivity::class.java)
        .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    protected fun linkIntent(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, MainActivity::class.java)

    @After
    fun stopServers() = graph.stop()
}

@RunWith(RobolectricTestRunner::class)
@Config(application = GanguGuApp::class, qualifiers = "w411dp-h891dp")
class AppStartTest : AppStartHarness() {
    @Test
    fun aNewUserReachesLogin() {
        start().use { assertEquals("login", route()) }
    }

    @Test
    fun aSignedInUserReachesHomeAndHearsTheLobbyTrack() {
        graph.signUp(coins = 1000L)
        // The audio settings outlive a test; an earlier one may have turned music off.
        runBlocking { graph.audio.setMusicEnabled(true) }
        start().use { scenario ->
            assertEquals("home", route())
            var playing = false
            stepUntil {
                scenario.onActivity { activity ->
                    @Suppress("UNCHECKED_CAST")
                    val players = SoundManager::class.java.getDeclaredField("musicPlayers").apply { isAccessible = true }
                        .get(activity.soundManager) as Map<MusicTrack, MediaPlayer>
                    playing = players[MusicTrack.LOBBY]?.isPlaying == true
                }
                playing
            }
            assertTrue(playing)
        }
    }

    @Test
    fun aNewerVersionIsOfferedAndItsDownloadPassesItsSha256Check() {
        graph.servers.appUpdate.latestVersionCode = BuildConfig.VERSION_CODE + 1L
        launch().use {
            stepUntil { compose.shown("Update available") }
            compose.onNodeWithText("Download Update").performClick()
            stepUntil { compose.shown("Install Update") || compose.shown("Allow Install") }
            val apk = File(app.cacheDir, "updates/gangugu-direct-${BuildConfig.VERSION_CODE + 1}.apk")
            assertArrayEquals(graph.servers.appUpdate.apkBytes, apk.readBytes())
        }
    }

    @Test
    fun backFromHomeAfterSigningInLeavesTheApp() {
        graph.signUp(coins = 1000L)
        val email = FirebaseAuth.getInstance().currentUser!!.email!!
        FirebaseAuth.getInstance().signOut()
        start().use { scenario ->
            assertEquals("login", route())
            // The sign-up promo opens first; its Sign In closes it.
            stepUntil { compose.shown("Sign In") }
            compose.onNodeWithText("Sign In").performClick()
            stepUntil { !compose.shown("Sign In") }
            compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput(email)
            compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("secret1")
            compose.onAllNodesWithText("Login").onLast().performClick()
            stepUntil { route() == "home" }

            lateinit var activity: MainActivity
            scenario.onActivity { activity = it; it.onBackPressedDispatcher.onBackPressed() }
            repeat(5) { compose.stepFrame() }
            assertEquals("home", route())
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun spanishChosenInSettingsBecomesTheAppsLocale() {
        graph.signUp(coins = 1000L)
        start().use {
            stepUntil { compose.onAllNodesWithContentDescription("Settings").fetchSemanticsNodes().size == 1 }
            compose.onNodeWithContentDescription("Settings").performClick()
            // The language row takes taps once the profile has loaded: it is tapped (by its click
            // action) until the language dialog shows.
            stepUntil {
                if (!compose.shown("Spanish") && compose.shown("Language")) {
                    compose.onNodeWithText("Language").performSemanticsAction(SemanticsActions.OnClick)
                }
                compose.shown("Spanish")
            }
            compose.onNodeWithText("Spanish").performClick()
            stepUntil { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "es" }
            assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        }
    }

    @Test
    fun anInviteLinkOpensTheRoom() {
        val roomId = runBlocking {
            OnlineSocketClientManager(ApiHealthRepository(app))
                .createRoom("host-1", "Gabor", false, "Friday", 5, 4, true).getOrThrow().room.roomId
        }
        graph.signUp(coins = 1000L)
        start(linkIntent("https://${BuildConfig.INVITE_HOST}/join/online_$roomId")).use {
            assertEquals(ScreenRoute.Room.route, route())
        }
    }
}

/**
 * Not a test (Surefire leaves it out by name): the README's start command. It prints the route the
 * app reaches and saves a screenshot; `-Dgangugu.deepLink=<url>` starts it from that link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = GanguGuApp::class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppStartHarness() {
    @Test
    fun run() {
        val link = System.getProperty("gangugu.deepLink")
        start(if (link.isNullOrBlank()) launcherIntent() else linkIntent(link)).use { scenario ->
            repeat(60) { compose.stepFrame() }
            scenario.onActivity { activity ->
                val root = activity.window.decorView.rootView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Gangu Gu reached route: ${route()} (screenshot: target/app-start.png)")
        }
    }
}
