/*
 * Runs the LAN host and client managers against each other inside one Robolectric process. The
 * host registers an NSD advert, the test reads the TCP port from the shadowed NsdManager, and
 * clients connect to that port on the loopback address. hostRoom must run first in each test,
 * because nothing else learns the port. The host and all clients share one IO scope, which
 * tearDown cancels after stopping the host. Room changes are observed through a client's roomState
 * flow, and awaitRoom bounds each wait.
 */
package com.welrario.gangugu.multiplayer.lan

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Host and clients of one process talk over loopback TCP; the port is read from the NSD advert. */
@RunWith(RobolectricTestRunner::class)
class LanLoopbackTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others that share this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val host = LanHostManager(context, scope)
    private val loopback = InetAddress.getLoopbackAddress()

    @After
    fun tearDown() {
        host.stopHosting()
        scope.cancel()
    }

    private suspend fun hostRoom(): Int {
        host.startHosting("R", 5, "h", "Host", false, "room1", "lan_room1")
        val nsd = shadowOf(context.getSystemService(Context.NSD_SERVICE) as NsdManager)
        val advert = NsdServiceInfo().apply { serviceName = "R_5x5"; serviceType = "_gangugu_lan._tcp." }
        // Polls every 10 ms until a registration under this service name and type appears.
        // startHosting does not wait for the advert, so reading the port earlier would find no
        // listener.
        while (nsd.getRegistrationListener(advert) == null) delay(10)
        // The registered service info carries the port the host listens on; the !! fails the test
        // if no info is stored for the listener.
        return nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(advert))!!.port
    }

    /**
     * roomState is nullable, so nulls are skipped and the first state passing check is returned.
     * withTimeout throws after 5000 ms, so a missing update fails the test instead of hanging it.
     */
    private suspend fun LanClientManager.awaitRoom(check: (LanRoomState) -> Boolean) =
        withTimeout(5_000) { roomState.first { it != null && check(it) }!! }

    @Test
    fun roomInfoThenJoinAndASecondJoinUnderTheSameIdIsRefused() = runBlocking {
        val port = hostRoom()
        val client = LanClientManager(scope)
        // requestRoomInfo fetches the room snapshot without joining; the refusal reason doubles as
        // the assertion message.
        val info = client.requestRoomInfo(loopback, port)
        assertTrue(info.reason, info.accepted)
        assertEquals("lan_room1", info.roomSnapshot!!.performanceKey)

        client.connectAndJoin(loopback, port, "p2", "P2", false)
        // The assertion fixes the order of players: the host "h" comes first, then "p2".
        assertEquals(listOf("h", "p2"), client.awaitRoom { it.players.size == 2 }.players.map { it.id })

        val twin = LanClientManager(scope)
        // The collector starts before the twin connects, and the 50 ms delay gives it time to
        // subscribe, so a JoinResult sent right after connecting is still caught.
        val refusal = async { withTimeout(5_000) { twin.events.filterIsInstance<LanMessage.JoinResult>().first() } }
        delay(50)
        twin.connectAndJoin(loopback, port, "p2", "P2 again", false)
        assertFalse(refusal.await().accepted)
        assertEquals("Duplicate player id", refusal.await().reason)
        // The refused twin leaves the host's player count at 2.
        assertEquals(2, host.currentState()!!.players.size)
    }

    @Test
    fun hostAppliesAClientsBetManualGridAndGridFilled() = runBlocking {
        val port = hostRoom()
        val client = LanClientManager(scope)
        client.connectAndJoin(loopback, port, "p2", "P2", false)
        client.awaitRoom { it.players.size == 2 }

        client.send(LanMessage.BetTierUpdate("p2", 9_000))
        client.send(LanMessage.ManualGridToggle("p2", true))
        val lobby = client.awaitRoom { r -> r.players.any { it.id == "p2" && it.isManualGridEnabled } }
        // The client asked for 9000, but the lobby shows 5000, so the host does not take the
        // requested bet as is. The wait above is keyed only to the manual-grid toggle, which was
        // sent after the bet.
        assertEquals(5_000, lobby.players.first { it.id == "p2" }.bet)

        // The host sets FILLING directly rather than going through ready-up, so p2's GridFillDone
        // arrives in that phase.
        host.updateRoomState { it.copy(phase = LanGamePhase.FILLING) }
        client.send(LanMessage.GridFillDone("p2"))
        // The only manual filler is done, so play starts with someone holding the turn.
        val playing = client.awaitRoom { it.phase == LanGamePhase.PLAYING && it.currentTurnPlayerId != null }
        assertTrue(playing.currentTurnPlayerId in setOf("h", "p2"))
    }
}
