/*
 * Plays a LAN room on one device. The host's lobby view model creates a room that registers with
 * Robolectric's shadow NSD manager. The test reads the advertised port from that registration and
 * joins a second player over loopback with a LanClientManager running on its own IO scope. Once
 * the game is playing, LanGameScreen replaces the host activity's content and shares the same view
 * model, so the taps and the assertions see one room state. If the guest holds the first turn, it
 * calls a number that the host then marks. After that, the host taps an uncalled number, and the
 * test checks that the call was recorded with the host as caller.
 */
package com.welrario.gangugu.ui.screens.game

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.welrario.gangugu.GanguGuApp
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.multiplayer.lan.LanClientManager
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanMessage
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.ui.screens.ScreenTestActivity
import com.welrario.gangugu.ui.screens.runLooperUntil
import com.welrario.gangugu.ui.screens.showOnHost
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so the lazy board composes every cell.
@RunWith(RobolectricTestRunner::class)
@Config(application = GanguGuApp::class, qualifiers = "w400dp-h2000dp")
class LanGameScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Each wait pumps the main looper through runLooperUntil until the condition holds.
     */
    private fun until(done: () -> Boolean) = rule.runLooperUntil(done)
    /**
     * The guest client's coroutines run here; SupervisorJob keeps one failed child from cancelling
     * the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Closed after the test, so its composition does not run on into the next one.
    private lateinit var host: ActivityScenario<ScreenTestActivity>

    @After
    fun tearDown() {
        // Cancelling the scope ends the guest connection's coroutines before the host activity is
        // closed.
        scope.cancel()
        host.close()
    }

    @Test
    fun theHostsBoardShowsAndATappedNumberIsCalledThroughTheViewModel() {
        // The host plays as a guest, whoever an earlier test left signed in.
        FirebaseAuth.getInstance().signOut()
        val context = RuntimeEnvironment.getApplication()
        // Seeds the guest wallet before any view model is created and reads it.
        runBlocking { GuestAccountManager.setGuestWalletBalance(context, 1_000) }
        lateinit var lan: LanLobbyViewModel
        // The first content only obtains the view model; the game screen is set later on the same
        // activity.
        host = showOnHost { lan = hiltViewModel() }
        rule.waitForIdle()
        // onError throws so that a failed room creation fails the test at this point.
        lan.createLanRoom("R", onSuccess = {}, onError = { throw AssertionError(it) })
        until { lan.roomState.value != null }
        // A second player joins over loopback at the port the room advertises.
        val nsd = shadowOf(context.getSystemService(Context.NSD_SERVICE) as NsdManager)
        // The name and type must match the room's registration for the shadow to return its
        // listener.
        val advert = NsdServiceInfo().apply { serviceName = "R_5x5"; serviceType = "_gangugu_lan._tcp." }
        until { nsd.getRegistrationListener(advert) != null }
        // The port comes from the service info the room registered, so the guest connects to the
        // port the host actually listens on.
        val port = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(advert))!!.port
        val guest = LanClientManager(scope)
        guest.connectAndJoin(InetAddress.getLoopbackAddress(), port, "p2", "P2", false)
        // Two players means the host plus the guest that just joined.
        until { lan.roomState.value?.players?.size == 2 }
        lan.startLanGame()
        until { lan.roomState.value?.phase == LanGamePhase.PLAYING }
        // The screen receives the same view model instance, so state driven by the test and by
        // taps is shared.
        host.onActivity { it.setContent { LanGameScreen("lan_R_1", lan, {}, {}) } }
        val me = lan.localPlayerId.value!!
        until { lan.playerBoards.value[me] != null }
        // getValue cannot miss here, because the wait above confirmed the board exists.
        val board = lan.playerBoards.value.getValue(me)
        // When the guest holds the turn it calls the first number and the host marks it on the board.
        if (lan.roomState.value!!.currentTurnPlayerId != me) {
            // board[0] is sent by the guest, so the called number is on the host's board, and the
            // host's tap on it hands the turn back.
            runBlocking { guest.send(LanMessage.NumberCalled(board[0], "p2")) }
            until { lan.roomState.value?.lastCalledNumber == board[0] }
            // Matching on a click action picks the board cell rather than any other text showing
            // the same number.
            rule.onNode(hasText("${board[0]}") and hasClickAction()).performClick()
            until { lan.roomState.value?.currentTurnPlayerId == me }
        }
        // The first number of the host's board that is still uncalled; board[0] is skipped if the
        // guest already called it.
        val number = board.first { it !in lan.roomState.value!!.calledNumbers }
        rule.onNode(hasText("$number") and hasClickAction()).performClick()
        until { lan.roomState.value?.lastCalledNumber == number }
        // The caller id shows that the tap went through the view model as the host's own call.
        assertEquals(me, lan.roomState.value!!.lastCallerId)
    }
}
