package com.welrario.gangugu.ui.screens

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.welrario.gangugu.GanguGuApp
import com.welrario.gangugu.core.model.GuestAccountManager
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

// The real app: the screen takes its view models and the rate-app prompt from its Hilt component.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", application = GanguGuApp::class)
class VictoryScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()

    // Closed after the test: the confetti asks for frames as long as it is on screen.
    private lateinit var host: ActivityScenario<ScreenTestActivity>

    @After fun close() = host.close()

    /** Share Result offers the result text to any app that takes plain text. */
    @Test
    fun shareResultSendsTheResultThroughAChooser() {
        // A guest whose id is stored, so no view model writes one from the main looper.
        FirebaseAuth.getInstance().signOut()
        runBlocking { GuestAccountManager.ensureGuestId(app) }
        // Frames are stepped by hand, since the confetti never lets the clock rest.
        compose.mainClock.autoAdvance = false
        host = showOnHost {
            VictoryScreen(potSize = 12_500L, rankDelta = 3, bonusCoins = 250L, opponentName = "GanguBot", onPlayAgain = {}, onHome = {})
        }
        compose.mainClock.advanceTimeBy(1_000L)
        compose.onNodeWithText("Share Result").performClick()

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        assertEquals("I won in Gangu Gu! +12,500 coins (+250 bonus) \uD83C\uDFC6", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
