/*
 * Checks that a starred LAN room survives a leave and can be hosted again from My Groups. Two
 * Compose state flags pick whether the host activity shows RoomScreen or MyGroupsScreen, and
 * leaving the room flips the flag. Both screens share the graph's LAN and online lobby view
 * models. The final asserts compare the new room's id and performance key with the first room's
 * id.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrario.gangugu.core.model.GuestAccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MyGroupsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val graph = ScreenTestGraph()

    @After fun close() = graph.close()

    /** A LAN room starred in the room is kept in My Groups; Play there hosts a new LAN room under the same favourite. */
    @Test
    fun aStarredLanRoomIsPlayedAgainFromMyGroups() {
        // Gives the guest enough coins to create and stay in a multiplayer room.
        runBlocking { GuestAccountManager.setGuestWalletBalance(graph.app, 1_000L) }
        val lan = graph.lanLobby
        // Compose state, so setting these recomposes the shown content and switches screens in the
        // same activity.
        var firstRoom by mutableStateOf<String?>(null)
        var inRoom by mutableStateOf(true)
        val opened = mutableListOf<String>()
        graph.show {
            if (inRoom) {
                // Nothing is drawn until createLanRoom reports the room id.
                firstRoom?.let { RoomScreen(it, {}, { inRoom = false }, lan, graph.onlineLobby) }
            } else {
                MyGroupsScreen({ opened += it }, {}, lan, graph.onlineLobby)
            }
        }
        // A failed create calls error(it) and throws, which ends the test at once.
        lan.createLanRoom("Friday", { firstRoom = it }, { error(it) })
        // Polls with onAll…fetchSemanticsNodes, which returns empty rather than throwing while the
        // button is still absent.
        compose.idleUntil { compose.onAllNodesWithContentDescription("Add to favorites").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Add to favorites").performClick()
        // The description switching to "Favorite" confirms the star was applied.
        compose.idleUntil { compose.onAllNodesWithContentDescription("Favorite").fetchSemanticsNodes().isNotEmpty() }

        // Leave the room by its back button, to My Groups.
        compose.onNodeWithContentDescription("Back").performClick()
        // Confirms the leave prompt; RoomScreen's leave callback then sets inRoom to false.
        compose.onNodeWithText("Yes").performClick()
        // Waits until the lobby has dropped the room and My Groups lists the starred room.
        compose.idleUntil { lan.roomState.value == null && compose.shown("Friday") }
        compose.onNodeWithText("Play").performClick()

        // A new room, hosted under the favourite's key so its performance carries on.
        compose.idleUntil { opened.isNotEmpty() }
        val state = lan.roomState.value!!
        // Play must open one route, "lan_" plus the id of the newly hosted room.
        assertEquals(listOf("lan_${state.roomId}"), opened)
        assertNotEquals(firstRoom, opened.single())
        // The new room keeps the first room's id as its performance key.
        assertEquals(firstRoom, state.performanceKey)
        // Leaves the new room and waits until it is gone, so no hosted room remains when the graph
        // closes.
        lan.leaveRoom()
        compose.idleUntil { lan.roomState.value == null }
    }
}
