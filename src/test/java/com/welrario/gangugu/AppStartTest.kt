package com.welrario.gangugu

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import java.time.Duration
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.data.model.UserDocument
import com.welrario.gangugu.data.online.OnlineSocketClientManager
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.stubs.server.StandInServers
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Starts the app as the launcher or a link does, with every server address pointed at the stand-ins. */
open class AppStartHarness {
    @get:Rule val compose = createEmptyComposeRule()
    protected val app = RuntimeEnvironment.getApplication()
    protected val servers = StandInServers().start()
    private val urls = mapOf(
        "backend" to servers.httpBaseUrl, "health" to servers.httpBaseUrl, "hints" to servers.httpBaseUrl,
        "update" to servers.httpBaseUrl, "online" to servers.roomWebSocketUrl, "quick" to servers.quickMatchUrl,
    )

    init {
        urls.forEach { (name, url) -> System.setProperty("gangugu.url.$name", url) }
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        FirebaseAuth.getInstance().signOut()
    }

    /** The last route the navigation graph reported. */
    protected fun route(): String? =
        ShadowLog.getLogsForTag("GanguAppNavigation").lastOrNull()?.msg?.removePrefix("route: ")

    /**
     * Launches MainActivity with [intent] and runs it until it leaves the splash (30 s at most): the
     * looper's clock moves for the view models' work and the test clock for Compose's frames.
     */
    protected fun start(intent: Intent = launcherIntent()): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent).also {
            val deadline = System.currentTimeMillis() + 30_000L
            while (route() in listOf(null, "null", "splash") && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                compose.mainClock.advanceTimeByFrame()
            }
        }

    protected fun launcherIntent() = Intent(app, MainActivity::class.java)
        .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    protected fun linkIntent(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, MainActivity::class.java)

    /** A new account with its user document and [coins], signed in. */
    protected fun signUp(coins: Long): String = runBlocking {
        val email = "p${UUID.randomUUID()}@example.test"
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").await().user!!.uid
        FirebaseFirestore.getInstance().collection(UserDocument.COLLECTION).document(uid)
            .set(UserDocument.initialForNewUser("Hana", email, coins)).await()
        uid
    }

    @After
    fun stopServers() {
        FirebaseAuth.getInstance().signOut()
        servers.stop()
        urls.keys.forEach { System.clearProperty("gangugu.url.$it") }
    }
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
        signUp(coins = 1000L)
        start().use { assertEquals("home", route()) }
    }

    @Test
    fun anInviteLinkOpensTheRoom() {
        val roomId = runBlocking {
            OnlineSocketClientManager(ApiHealthRepository(app))
                .createRoom("host-1", "Gabor", false, "Friday", 5, 4, true).getOrThrow().room.roomId
        }
        signUp(coins = 1000L)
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
            repeat(60) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                compose.mainClock.advanceTimeByFrame()
            }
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
