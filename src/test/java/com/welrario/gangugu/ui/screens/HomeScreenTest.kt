/*
 * Checks that a guest sees their seeded name and balance on HomeScreen and that each menu entry
 * reaches its route. Before rendering, it writes the guest's balance and name through
 * GuestAccountManager and marks today's daily reward as claimed. HomeScreen then runs in
 * ScreenTestGraph's host activity, and every navigation callback appends a route name to one list.
 * The assertions read that list: Play must add its route at once, and every other entry only after
 * the warning's Continue.
 */
package com.welrario.gangugu.ui.screens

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
class HomeScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A new graph is built for each test instance. Its init signs out and stores a guest id, so
     * the guest calls below reuse that id.
     */
    private val graph = ScreenTestGraph()

    /**
     * Closes the shown activity first; otherwise its composition keeps running into the next test.
     */
    @After fun close() = graph.close()

    /** A guest sees the name typed at login and the wallet's balance; Play opens at once, the other entries after the guest warning. */
    @Test
    fun showsTheBalanceAndOpensEachMenuEntry() {
        runBlocking {
            // The balance is 1_234, so the waits below look for the grouped text "1,234".
            GuestAccountManager.setGuestWalletBalance(graph.app, 1_234L)
            GuestAccountManager.upsertGuestAccount(graph.app, GuestAccountManager.ensureGuestId(graph.app), "Mika")
            // Today's daily reward is already taken, so its dialog stays closed.
            graph.economy.markDailyLoginClaimed(graph.wallet.currentUserKey(), 1)
        }
        // Callbacks append in click order, so the list shows both which routes opened and how
        // many.
        val opened = mutableListOf<String>()
        graph.show {
            HomeScreen(
                onStartGame = { opened += "setup" }, onOpenStore = { opened += "store" },
                onOpenStatistics = { opened += "statistics" }, onCreateGame = { opened += "creating_room" },
                onMyGroups = { opened += "my_groups" }, onOpenSettings = {}, onNavigateToTopUp = {},
                onNavigateToUpgrade = {}, onNavigateToLogin = {}, onOpenDailyWheel = {},
            )
        }
        compose.waitUntil(5_000) { compose.shown("1,234") && compose.shown("Mika") }

        compose.onNodeWithText("Play vs Bot").performClick()
        // Comparing the whole list proves Play added only "setup", with no warning in between.
        compose.waitUntil(5_000) { opened == listOf("setup") }
        for ((entry, route) in listOf(
            "Multiplayer" to "creating_room", "My Groups" to "my_groups", "Statistics" to "statistics", "Store" to "store",
        )) {
            compose.onNodeWithText(entry).performClick()
            // Every other entry shows a warning first; its route is recorded only after Continue.
            compose.waitUntil(5_000) { compose.shown("Continue") }
            compose.onNodeWithText("Continue").performClick()
            // Reads only the last entry, so each pass checks just the route this click added.
            assertEquals(route, opened.last())
        }
    }
}
