/*
 * Seeds a signed-up account with one won and one lost match, then renders the statistics screen
 * and checks the totals, the win rate and each match's history row. The saves finish before the
 * screen is shown, so it reads both results on its first load.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StatisticsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val graph = ScreenTestGraph()

    @After fun close() = graph.close()

    /** Two settled matches count in the totals and win rate and show as history rows. */
    @Test
    fun showsStoredMatchesAndTheirStats() {
        graph.signUp(coins = 500L)
        // runBlocking makes both saves complete before the screen composes; getOrThrow turns a
        // failed save into a test failure here instead of a missing row later.
        runBlocking {
            graph.wallet.saveMatchResult("ONLINE", "WIN", moves = 12, coinsChange = 40L, opponent = "Ada").getOrThrow()
            graph.wallet.saveMatchResult("ONLINE", "LOSS", moves = 20, coinsChange = -20L, opponent = "Bo").getOrThrow()
        }
        graph.show { StatisticsScreen(onBack = {}) }
        // Waits because the figures load asynchronously: one win out of two matches gives 50%.
        compose.waitUntil(5_000) { compose.shown("50%") }
        compose.onNodeWithText("2").assertExists()

        // Each opponent's row is paired with the signed coin change it should show: +40 for the
        // win, -20 for the loss.
        for ((row, change) in listOf("vs Ada" to "+40", "vs Bo" to "-20")) {
            // Rows can sit below the visible area, so the scrollable list is scrolled to each row
            // before the change text is looked for.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(row))
            compose.onNodeWithText(change).assertExists()
        }
    }
}
