package com.welrario.gangugu.ui.screens

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrario.gangugu.core.model.GuestAccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DailyWheelScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val graph = ScreenTestGraph()

    @After fun close() = graph.close()

    /** A guest's spin shows what it won, the wallet gets exactly that, and the wheel is then spent for the day. */
    @Test
    fun aSpinCreditsItsReward() {
        // A guest who has been through the Login screen already has an id.
        val before = runBlocking {
            GuestAccountManager.ensureGuestId(graph.app)
            GuestAccountManager.getGuestWalletBalance(graph.app)
        }
        graph.show { DailyWheelScreen(onBack = {}) }
        compose.waitForIdle()

        compose.onNodeWithText("Spin").performClick()
        // Frames are stepped by hand from here: a win of 350 or more starts confetti, which never
        // lets the clock rest. The result card shows "+<reward>" once the wheel stops.
        compose.mainClock.autoAdvance = false
        val deadline = System.currentTimeMillis() + 20_000
        while (compose.onAllNodesWithText("+", substring = true).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "The wheel showed no result" }
            compose.stepFrame()
        }
        val won = compose.onNodeWithText("+", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].single().text.removePrefix("+").toLong()
        assertTrue(won > 0)
        assertEquals(before + won, runBlocking { GuestAccountManager.getGuestWalletBalance(graph.app) })
        compose.onNodeWithText("Spin").assertIsNotEnabled()
    }
}
