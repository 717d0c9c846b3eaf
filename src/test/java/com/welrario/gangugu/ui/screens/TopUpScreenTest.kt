package com.welrario.gangugu.ui.screens

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.monetization.ads.CurrentActivityHolder
import com.welrario.gangugu.monetization.ads.LevelPlayInitializer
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
class TopUpScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val graph = ScreenTestGraph()

    @After fun close() = graph.close()

    /** A guest watches a rewarded ad on the LevelPlay stand-in: 250 coins, one of the day's three ads used. */
    @Test
    fun aWatchedAdCreditsTheReward() {
        // As the app starts ads. The holder registers once a process, so it is also handed this test's new Application.
        LevelPlayInitializer.initialize(graph.app)
        graph.app.registerActivityLifecycleCallbacks(CurrentActivityHolder)
        // A guest who has been through the Login screen already has an id.
        val before = runBlocking {
            GuestAccountManager.ensureGuestId(graph.app)
            GuestAccountManager.getGuestWalletBalance(graph.app)
        }
        graph.show { TopUpScreen(onNavigateToPayment = { _, _ -> }, onNavigateToLogin = {}, onBack = {}, onSpin = {}) }
        // Both ad slots say Watch once the rewarded ad has loaded.
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("Watch").fetchSemanticsNodes().size == 2 && compose.shown("3 of 3 left today")
        }

        compose.onAllNodesWithText("Watch")[0].performClick()
        compose.waitUntil(5_000) { compose.shown("2 of 3 left today") }
        assertEquals(before + 250L, runBlocking { GuestAccountManager.getGuestWalletBalance(graph.app) })
        compose.waitUntil(5_000) { compose.shown(String.format("Balance: %,d babi", before + 250L)) }
    }
}
