package com.welrario.gangugu.ui.screens

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrario.gangugu.GanguGuApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The real app: the screen takes the rate-app prompt from its Hilt component.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", application = GanguGuApp::class)
class VictoryScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val graph = ScreenTestGraph()

    @After fun close() = graph.close()

    /** Share Result offers the result text to any app that takes plain text. */
    @Test
    fun shareResultSendsTheResultThroughAChooser() {
        // Frames are stepped by hand, since the confetti never lets the clock rest.
        compose.mainClock.autoAdvance = false
        graph.show {
            VictoryScreen(potSize = 12_500L, rankDelta = 3, bonusCoins = 250L, opponentName = "GanguBot", onPlayAgain = {}, onHome = {})
        }
        compose.mainClock.advanceTimeBy(1_000L)
        compose.onNodeWithText("Share Result").performClick()

        val chooser = shadowOf(graph.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        assertEquals("I won in Gangu Gu! +12,500 coins (+250 bonus) \uD83C\uDFC6", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
