package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RoomScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val graph = ScreenTestGraph()

    @After fun close() = graph.close()

    private fun waitForText(text: String) = compose.idleUntil { compose.shown(text) }

    /** In a LAN room it hosts, a guest with 1,000 coins picks the 500 bet and gets ready, through the LAN lobby. */
    @Test
    fun theBetPickerAndReadyButtonGoThroughTheLanLobby() {
        runBlocking { GuestAccountManager.setGuestWalletBalance(graph.app, 1_000L) }
        val lan = graph.lanLobby
        var roomId by mutableStateOf<String?>(null)
        graph.show { roomId?.let { RoomScreen(it, {}, {}, lan, graph.onlineLobby) } }
        lan.createLanRoom("Friday", { roomId = it }, { error(it) })

        // The local player's bet row opens the tiers.
        waitForText("Not Ready • Bet 200")
        compose.onNodeWithText("Not Ready • Bet 200").performClick()
        compose.onNodeWithText("500").performClick()
        waitForText("Not Ready • Bet 500")
        compose.onNodeWithText("Ready").performClick()
        waitForText("Ready • Bet 500")

        assertEquals(listOf(true to 500), lan.roomState.value!!.players.map { it.isReady to it.bet })
        lan.leaveRoom()
        compose.idleUntil { lan.roomState.value == null }
    }

    /**
     * The coin check waits for the balance it reads: a guest with 300 coins enters a LAN room whose
     * state is already known and stays, then is removed once the balance falls below the 200 minimum.
     */
    @Test
    fun onlyALoadedBalanceBelowTheMinimumRemovesThePlayer() {
        runBlocking { GuestAccountManager.setGuestWalletBalance(graph.app, 300L) }
        val lan = graph.lanLobby
        var created: String? = null
        var roomId by mutableStateOf<String?>(null)
        graph.show {
            // The room's top-up view model is there before the room, so the wallet answers it first.
            hiltViewModel<TopUpViewModel>()
            roomId?.let { RoomScreen(it, {}, {}, lan, graph.onlineLobby) }
        }
        lan.createLanRoom("Friday", { created = it }, { error(it) })
        compose.idleUntil { created != null && lan.roomState.value != null }
        Thread.sleep(300L)
        roomId = created

        waitForText("300")
        compose.waitForIdle()
        assertFalse(compose.shown(REMOVED))
        assertNotNull(lan.roomState.value)

        runBlocking { GuestAccountManager.setGuestWalletBalance(graph.app, 100L) }
        waitForText(REMOVED)
        compose.idleUntil { lan.roomState.value == null }
    }

    private companion object {
        const val REMOVED = "You need at least 200 coins to stay in multiplayer. You were removed from the room."
    }
}
