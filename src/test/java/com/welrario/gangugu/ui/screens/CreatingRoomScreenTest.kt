/*
 * Drives the Compose CreatingRoomScreen under Robolectric with a ScreenTestGraph. A StoreViewModel
 * obtained through hiltViewModel buys the grid upgrade, then the form is filled in and submitted,
 * and the LAN lobby's room state is checked. createEmptyComposeRule leaves content to graph.show,
 * and close in @After shuts the graph down.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CreatingRoomScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val graph = ScreenTestGraph()

    @After fun close() = graph.close()

    /** After the grid upgrade is bought, the create form's 6x6 hosts a LAN room of that grid with its 14 seats. */
    @Test
    fun theCreateFormMakesARoomOfThePickedGrid() {
        // The 7000 coins must cover the increase_grid purchase below.
        graph.signUp(coins = 7_000L)
        val lan = graph.lanLobby
        lateinit var store: StoreViewModel
        var opened: String? = null
        graph.show {
            // store is assigned during composition, so it is read only after idleUntil has let
            // composition run.
            store = hiltViewModel()
            // The store screen keeps the balance collected; the purchase reads it.
            store.balance.collectAsState()
            CreatingRoomScreen({ opened = it }, {}, lan, graph.onlineLobby)
        }
        compose.idleUntil { store.store.value != null && store.balance.value == 7_000L }
        // The purchase runs only once the store has loaded and the collected balance shows 7000.
        store.purchaseFeature("increase_grid")
        compose.idleUntil { store.store.value?.increaseGrid == true }

        // [0] picks the first of the nodes with the text "Create Room".
        compose.onAllNodesWithText("Create Room")[0].performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Sixes")
        compose.onNodeWithText("6x6").performClick()
        compose.onNodeWithText("Create").performClick()
        // opened is set through the screen's first callback once the room is created.
        compose.idleUntil { opened != null }

        val room = lan.roomState.value!!
        // The room must hold grid 6 with 14 seats, as picked through the form's 6x6 option.
        assertEquals(6 to 14, room.gridSize to room.maxPlayers)
        // Leaves the room and waits for its state to clear, so no room is left when close runs.
        lan.leaveRoom()
        compose.idleUntil { lan.roomState.value == null }
    }
}
