/*
 * Plays an online room through the room server whose address comes from AppGraph, which the test
 * stops after each run. A new email account signs in, and the lobby, store and top-up view models
 * are taken from the host activity. The balance is topped up to 1,000 before the room is created.
 * A bare WebSocket client then joins as the rival and marks itself ready; the local player readies
 * too, which moves the room to PLAYING. OnlineGameScreen then replaces the activity content with
 * the same lobby view model, and the test checks that a tapped number is called with the local
 * player as caller.
 */
package com.welrario.gangugu.ui.screens.game

import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.welrario.gangugu.GanguGuApp
import com.welrario.gangugu.multiplayer.online.OnlineGamePhase
import com.welrario.gangugu.presentation.AppGraph
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.ui.screens.ScreenTestActivity
import com.welrario.gangugu.ui.screens.runLooperUntil
import com.welrario.gangugu.ui.screens.showOnHost
import java.net.URI
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen, so the lazy board composes every cell.
@RunWith(RobolectricTestRunner::class)
@Config(application = GanguGuApp::class, qualifiers = "w400dp-h2000dp")
class OnlineGameScreenTest {
    // Points the app's server settings at the stand-ins.
    private val g = AppGraph()

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Each wait pumps the main looper through runLooperUntil until the condition holds.
     */
    private fun until(done: () -> Boolean) = rule.runLooperUntil(done)

    /** The other player: a bare WebSocket client of the room server. */
    private val rival = object : WebSocketClient(URI(g.servers.roomWebSocketUrl)) {
        // The rival ignores every callback: it only sends requests, and the test watches their
        // effect through the local view model.
        override fun onOpen(handshake: ServerHandshake) = Unit
        override fun onMessage(message: String) = Unit
        override fun onClose(code: Int, reason: String, remote: Boolean) = Unit
        override fun onError(ex: Exception) = Unit
        // Wraps each request as type plus payload, e.g. request("PLAYER_READY", {isReady: true})
        // sends {"type":"PLAYER_READY","payload":{"isReady":true}}.
        fun request(type: String, payload: JSONObject) = send(JSONObject().put("type", type).put("payload", payload).toString())
    }

    // Closed after the test, so its composition does not run on into the next one.
    private lateinit var host: ActivityScenario<ScreenTestActivity>

    @After
    fun tearDown() {
        // The rival's socket is closed first, then the servers are stopped, then the host activity
        // is closed.
        rival.close()
        g.stop()
        host.close()
    }

    @Test
    fun theBoardShowsAndATappedNumberIsCalledThroughTheViewModel() {
        // Creating the account signs it in, so the room belongs to an authenticated user and not a
        // guest.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("online@example.com", "secret-1")
        lateinit var online: OnlineLobbyViewModel
        lateinit var store: StoreViewModel
        lateinit var topUp: TopUpViewModel
        host = showOnHost {
            online = hiltViewModel()
            store = hiltViewModel()
            // Collecting from composition gives the balance flow a subscriber while the host is
            // shown, and the wait below polls that balance.
            store.balance.collectAsState()
            topUp = hiltViewModel()
        }
        rule.waitForIdle()
        // Credits 1,000 coins and waits until the store's balance reflects them before a room is
        // created.
        topUp.applyPurchasedTopup(1_000)
        until { store.balance.value >= 1_000 }
        var roomKey: String? = null
        // onError throws so that a failed creation fails the test; roomKey is set only on success.
        online.createOnlineRoom("R", 5, 2, true, onRoomCreated = { roomKey = it }, onError = { throw AssertionError(it) })
        until { roomKey != null }
        rival.connectBlocking()
        // The server takes the bare room id, so the prefix is stripped: "online_abc" becomes
        // "abc".
        rival.request("JOIN_ROOM", JSONObject().put("roomId", roomKey!!.removePrefix("online_")).put("playerId", "rival").put("displayName", "Rival"))
        // Two players means the local player plus the rival.
        until { online.roomState.value?.players?.size == 2 }
        // The room reaches PLAYING only after both the rival and the local player are ready.
        rival.request("PLAYER_READY", JSONObject().put("isReady", true))
        online.setReady(true)
        until { online.roomState.value?.room?.phase == OnlineGamePhase.PLAYING }
        // The screen receives the same lobby view model, so taps and the assertions share one room
        // state.
        host.onActivity { it.setContent { OnlineGameScreen("online_R_1", online, {}, {}) } }
        val me = online.localPlayerId.value!!
        // When the rival holds the turn it calls 1, and the player marks it on the board.
        if (online.roomState.value!!.room!!.currentTurnPlayerId != me) {
            // The rival calls 1, and the local player's tap on 1 is expected to return the turn.
            rival.request("CALL_NUMBER", JSONObject().put("number", 1))
            until { online.roomState.value?.room?.lastCalledNumber == 1 }
            rule.onNode(hasText("1") and hasClickAction()).performClick()
            until { online.roomState.value?.room?.currentTurnPlayerId == me }
        }
        val called = online.roomState.value!!.gameState?.calledNumbers.orEmpty()
        // The first number from 2 to 25 not yet called; after the rival has called only 1, this is
        // 2.
        val number = (2..25).first { it !in called }
        rule.onNode(hasText("$number") and hasClickAction()).performClick()
        until { online.roomState.value?.room?.lastCalledNumber == number }
        // lastCallerId confirms the tap was sent as the local player's call.
        assertEquals(me, online.roomState.value!!.room!!.lastCallerId)
    }
}
