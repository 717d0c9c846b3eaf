/*
 * Runs a whole LAN match between two LanLobbyViewModel instances in one process, both as
 * signed-out guests. The host creates a room advertised over NSD. The test reads the port from the
 * shadowed NsdManager and builds a DiscoveredLanRoom on the loopback address for the client. A
 * third view model with the client's guest id checks that the host refuses a duplicate. Both
 * players then ready up, and the loop plays turns until the host's phase leaves PLAYING. Waits go
 * through until, which also advances the main looper's clock.
 */
package com.welrario.gangugu.presentation.lan

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.core.model.RoomPerformanceLocalStore
import com.welrario.gangugu.core.model.RoomPerformanceStore
import com.welrario.gangugu.multiplayer.MultiplayerMatchRules
import com.welrario.gangugu.multiplayer.lan.DiscoveredLanRoom
import com.welrario.gangugu.multiplayer.lan.LanGamePhase
import com.welrario.gangugu.multiplayer.lan.LanMessage
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.time.Duration
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.viewModelScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Two devices' view models play one LAN match over loopback TCP, as two guests. */
@RunWith(RobolectricTestRunner::class)
class LanLobbyViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // Guests need no profile or sound; the wallet holds enough coins for the 200 bet.
    private inline fun <reified T> fake(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
        if (m.name == "observeBalance") flowOf(1_000L) else null
    } as T

    /**
     * Registers guestId as a guest account, passed as both of its first two arguments. It then
     * builds a view model whose remaining interface parameters are proxies from fake: they answer
     * flowOf(1000) for observeBalance and null for every other method.
     */
    private fun viewModelAs(guestId: String): LanLobbyViewModel {
        runBlocking { GuestAccountManager.upsertGuestAccount(context, guestId, guestId) }
        return LanLobbyViewModel(context, fake(), FirebaseAuth.getInstance(), fake(), EconomyLocalStore(context), RoomPerformanceLocalStore(context), fake())
    }

    /** Runs the main looper (its clock too, for the countdown) until [done] holds. */
    private fun until(what: String, done: () -> Boolean) {
        // Each pass advances the main looper's clock by 50 ms, then sleeps 20 ms so socket threads
        // can deliver. check throws an IllegalStateException naming what after 20 s.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun hostAndClientPlayAMatchToRankings() {
        // Both devices play as guests, whoever an earlier test left signed in.
        FirebaseAuth.getInstance().signOut()
        val host = viewModelAs("host-id")
        var created: String? = null
        // error() throws, so any error the view model reports fails the test.
        host.createLanRoom("R", { created = it }, { error(it) })
        val nsd = shadowOf(context.getSystemService(Context.NSD_SERVICE) as NsdManager)
        val advert = NsdServiceInfo().apply { serviceName = "R_5x5"; serviceType = "_gangugu_lan._tcp." }
        // The test waits for both the created callback and the NSD registration, because the
        // registered advert is the only place the port can be read from.
        until("the room's advert") { created != null && nsd.getRegistrationListener(advert) != null }
        val port = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(advert))!!.port
        // The room is built by hand from the advert's name, type and port on the loopback address,
        // in place of NSD discovery.
        val room = DiscoveredLanRoom("R", 5, null, null, 9, "R_5x5", "_gangugu_lan._tcp.", InetAddress.getLoopbackAddress(), port)

        val client = viewModelAs("guest-id")
        client.joinDiscoveredRoom(room, {}, { error(it) })
        until("the join") { client.roomState.value?.players?.size == 2 }

        // A second device under the same guest id is turned away.
        val twin = viewModelAs("guest-id")
        val refusals = mutableListOf<LanMessage.JoinResult>()
        // The twin's JoinResult events are collected in its viewModelScope before joinLanRoom is
        // called, so the refusal is caught.
        twin.viewModelScope.launch { twin.clientManager.events.filterIsInstance<LanMessage.JoinResult>().collect { refusals += it } }
        twin.joinLanRoom(room, {}, { error(it) })
        until("the refusal") { refusals.isNotEmpty() }
        // single() also checks that exactly one JoinResult arrived.
        assertFalse(refusals.single().accepted)
        assertEquals(2, host.roomState.value!!.players.size)

        host.setReady(true)
        client.setReady(true)
        // Once both players are ready, the clock that until advances lets the countdown run out.
        // The wait ends when the client sees PLAYING and someone holding the turn.
        until("the countdown to start the match") { client.roomState.value?.phase == LanGamePhase.PLAYING && client.roomState.value?.currentTurnPlayerId != null }

        val devices = mapOf("host-id" to host, "guest-id" to client)
        // The boards mirror each other: the host's cells hold 1..25 in order and the guest's hold
        // 25 down to 1, so each called number lands in different places on the two boards.
        val boards = mapOf("host-id" to (1..25).toList(), "guest-id" to (25 downTo 1).toList())
        // Numbers are called as 1, 2, 3 and so on, whoever calls, so after call n every number in
        // 1..n is marked.
        var next = 1
        // The loop watches the host's phase, and each pass makes one call.
        while (host.roomState.value!!.phase == LanGamePhase.PLAYING) {
            // Lets the last round's lines reports land before the next call.
            repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5) }
            val number = next++
            val caller = host.roomState.value!!.currentTurnPlayerId!!
            devices.getValue(caller).onLanNumberClicked(number)
            // Every device must show the number as lastCalledNumber before any report is made.
            until("$number to be called") { devices.values.all { it.roomState.value?.lastCalledNumber == number } }
            devices.forEach { (id, vm) ->
                val lines = MultiplayerMatchRules.evaluateBoard(5, boards.getValue(id), (1..number).toSet())!!
                vm.reportLinesCompleted(number, lines.linesCount, lines.markedCount, lines.coloredCount)
                // Every device reports its lines, but only the player who did not call confirms
                // the number.
                if (id != caller) vm.confirmLanNumber(number)
            }
            // A round ends when the host reports FINISHED, or when every device has cleared
            // lastCalledNumber and shows the turn held by someone other than caller.
            until("the turn to pass or a winner") {
                host.roomState.value!!.phase == LanGamePhase.FINISHED ||
                    devices.values.all { it.roomState.value?.let { s -> s.lastCalledNumber == null && s.currentTurnPlayerId != caller } == true }
            }
        }
        // Rankings are awaited on their own after the loop ends, until each device lists two
        // entries, one per player.
        until("rankings on both devices") { devices.values.all { it.roomState.value?.rankings?.size == 2 } }
        val winner = host.roomState.value!!.winnerId!!
        assertEquals(winner, client.roomState.value!!.winnerId)
        // Only the winner holds rank 1 in the client's rankings.
        assertEquals(listOf(winner to 1), client.roomState.value!!.rankings.filter { it.rank == 1 }.map { it.playerId to it.rank })
        // The host's room performance table takes the match: a row for each player.
        val key = host.roomState.value!!.performanceKey
        // The host's table is keyed by the room's performanceKey and is awaited until it has two
        // rows. Each row must show totalMatch 1 after this single match.
        until("the room's performance table") { RoomPerformanceStore.getPerformance(key).size == 2 }
        assertEquals(listOf(1, 1), RoomPerformanceStore.getPerformance(key).map { it.totalMatch })
    }
}
