package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.welrario.gangugu.GameRouteContent
import com.welrario.gangugu.GameSetupComposable
import com.welrario.gangugu.GanguGuApp
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlinePhase
import com.welrario.gangugu.presentation.AppGraph
import com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import io.socket.client.IO
import kotlin.math.sign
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
class QuickOnlineGameScreenTest {
    // Points the app's server settings at the stand-ins.
    private val g = AppGraph()

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun until(done: () -> Boolean) = rule.runLooperUntil(done)
    private val rival = IO.socket(g.servers.quickMatchUrl)

    // Closed after the test, so its composition does not run on into the next one.
    private lateinit var host: ActivityScenario<ScreenTestActivity>

    @After
    fun tearDown() {
        rival.disconnect()
        g.stop()
        host.close()
    }

    /** Setup's search opens the game route, where the match is played and its result booked once. */
    @Test
    fun aQuickMatchIsPlayedOnTheScreenAgainstARivalOnTheStandIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("quick@example.com", "secret-1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        lateinit var quick: QuickOnlineViewModel
        lateinit var store: StoreViewModel
        lateinit var topUp: TopUpViewModel
        host = showOnHost {
            store = hiltViewModel()
            store.balance.collectAsState()
            topUp = hiltViewModel()
            // Setup and the game route as the app's navigation graph joins them.
            val nav = rememberNavController()
            NavHost(nav, ScreenRoute.Setup.route) {
                composable(ScreenRoute.Setup.route) {
                    quick = hiltViewModel()
                    GameSetupComposable(nav, it)
                }
                composable(ScreenRoute.Game.route, ScreenRoute.Game.arguments) {
                    GameRouteContent(nav, hiltViewModel(), hiltViewModel(), it)
                }
            }
        }
        rule.waitForIdle()
        topUp.applyPurchasedTopup(1_000)
        until { store.balance.value >= 1_000 }
        val before = store.balance.value
        quick.startSearch(gridSize = 5, manualGridEnabled = false)
        // The rival is a second socket.io client that calls its first uncalled number on its turns.
        rival.on("quick:state") { args ->
            val state = args[0] as JSONObject
            if (state.optString("phase") == "PLAYING" && state.optString("currentTurnPlayerId") == "rival") {
                val board = state.getJSONArray("boardNumbers")
                val called = state.getJSONArray("calledNumbers").let { a -> (0 until a.length()).map { a.getInt(it) } }
                val number = (0 until board.length()).map { board.getInt(it) }.first { it !in called }
                rival.emit("quick:call-number", JSONObject().put("number", number))
            }
        }
        rival.connect()
        rival.emit("quick:search", JSONObject().put("playerId", "rival").put("displayName", "Rival").put("gridSize", 5))
        until { quick.matchState.value?.phase == QuickOnlinePhase.PLAYING }
        // The player taps the first uncalled number of the board on each of its turns.
        while (quick.matchState.value?.phase != QuickOnlinePhase.FINISHED) {
            val match = quick.matchState.value!!
            if (match.currentTurnPlayerId == match.localPlayerId) {
                val number = match.boardNumbers.first { it !in match.calledNumbers }
                rule.onNode(hasText("$number") and hasClickAction()).performClick()
                until { number in quick.matchState.value!!.calledNumbers }
            } else {
                until {
                    quick.matchState.value!!.let { it.currentTurnPlayerId == it.localPlayerId || it.phase == QuickOnlinePhase.FINISHED }
                }
            }
        }
        // The result card names the outcome, and the coins it settled, won or lost, reach the wallet.
        val match = quick.matchState.value!!
        until { quick.economyState.value.economySettled }
        val delta = quick.economyState.value.economyDelta
        val (title, sign) = when (match.winnerId) {
            null -> "Draw" to 0
            match.localPlayerId -> "Victory!" to 1
            else -> "Rival wins" to -1
        }
        rule.onNodeWithText(title).assertExists()
        assertEquals(sign, delta.sign)
        until { store.balance.value == before + delta }
        // Setup's view model played the match, so the round was booked once, not once more by a second one.
        repeat(20) { rule.runLooperUntil { true }; Thread.sleep(20) }
        assertEquals(1, g.servers.paymentBackend.matchHistory(uid).size)
    }
}
