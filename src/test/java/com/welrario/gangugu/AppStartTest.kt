package com.welrario.gangugu

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.data.online.OnlineSocketClientManager
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.presentation.AppGraph
import com.welrario.gangugu.ui.screens.stepFrame
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** Starts the app as the launcher or a link does, with every server address pointed at the stand-ins. */
open class AppStartHarness {
    @get:Rule val compose = createEmptyComposeRule()
    protected val app = RuntimeEnvironment.getApplication()
    // Starts the stand-ins and points the app's server settings and network at them.
    protected val graph = AppGraph()

    init {
        FirebaseAuth.getInstance().signOut()
    }

    /** The last route the navigation graph reported. */
    protected fun route(): String? =
        ShadowLog.getLogsForTag("GanguAppNavigation").lastOrNull()?.msg?.removePrefix("route: ")

    /** Launches MainActivity with [intent] and steps its frames until it leaves the splash (30 s at most). */
    protected fun start(intent: Intent = launcherIntent()): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent).also {
            val deadline = System.currentTimeMillis() + 30_000L
            while (route() in listOf(null, "null", "splash") && System.currentTimeMillis() < deadline) compose.stepFrame()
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
    fun aSignedInUserReachesHome() {
        graph.signUp(coins = 1000L)
        start().use { assertEquals("home", route()) }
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
