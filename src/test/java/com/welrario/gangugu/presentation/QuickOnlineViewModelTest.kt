/*
 * Two QuickOnlineViewModel devices, each with its own match-server socket, search for a 5x5 match.
 * The test waits until the first device is searching before it signs up the second user and starts
 * the second search, so both searches are pending together. Both devices must then hold the same
 * match, each naming the other as opponent.
 */
package com.welrario.gangugu.presentation

import com.welrario.gangugu.data.quickonline.QuickOnlineSocketClientManager
import com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickOnlineViewModelTest {
    private val g = AppGraph()

    @After
    fun tearDown() = g.stop()

    /** One device: its own connection to the match server. */
    private fun device() = QuickOnlineViewModel(QuickOnlineSocketClientManager(g.health), g.userData, g.auth, g.wallet, g.economy, g.sound)

    @Test
    fun twoSearchersArePairedIntoOneMatch() {
        g.signUp(coins = 1000L, name = "Hana")
        val first = device()
        first.startSearch(gridSize = 5, manualGridEnabled = false)
        g.awaitMain { first.searchState.value.isSearching }

        g.auth.signOut()
        g.signUp(coins = 1000L, name = "Gabor")
        val second = device()
        second.startSearch(gridSize = 5, manualGridEnabled = false)
        g.awaitMain { first.matchState.value != null && second.matchState.value != null }

        val a = first.matchState.value!!
        val b = second.matchState.value!!
        assertEquals(a.matchId, b.matchId)
        // The first device (Hana) must face Gabor, and the second must face Hana.
        assertEquals(listOf("Gabor", "Hana"), listOf(a.opponentName, b.opponentName))
        // The first device's own player id must equal the id the second device holds for its
        // opponent.
        assertEquals(a.localPlayerId, b.opponentPlayerId)
    }
}
