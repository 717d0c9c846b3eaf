package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrario.gangugu.core.model.GuestAccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
}
