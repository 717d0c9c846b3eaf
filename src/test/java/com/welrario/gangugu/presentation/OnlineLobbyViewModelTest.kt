/*
 * Plays two devices in one process. Each OnlineLobbyViewModel has its own socket client but shares
 * AppGraph's repositories and FirebaseAuth, so the guest is signed up before its view model is
 * built. The host creates a room, and the guest joins it by the created id. Both must end up in
 * the same room, which holds two players.
 */
package com.welrario.gangugu.presentation

import com.welrario.gangugu.core.model.RoomPerformanceLocalStore
import com.welrario.gangugu.data.online.OnlineSocketClientManager
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnlineLobbyViewModelTest {
    private val g = AppGraph()

    @After
    fun tearDown() = g.stop()

    /** One device: its own connection to the room server. */
    private fun device() = OnlineLobbyViewModel(
        g.app, OnlineSocketClientManager(g.health), g.userData, g.auth, g.wallet, g.economy,
        RoomPerformanceLocalStore(g.app), g.sound,
    )

    @Test
    fun aRoomCreatedByOnePlayerIsJoinedByAnother() {
        val hostId = g.signUp(coins = 1000L, name = "Hana")
        val host = device()
        var created: String? = null
        // onError throws, so any failure the view model reports fails the test instead of being
        // ignored.
        host.createOnlineRoom("Friday", 5, 4, true, onRoomCreated = { created = it }, onError = { throw AssertionError(it) })
        g.awaitMain { created != null }
        assertTrue(host.isHostDevice)

        g.auth.signOut()
        val guestId = g.signUp(coins = 1000L, name = "Gabor")
        val guest = device()
        var joined: String? = null
        // The created id carries an "online_" prefix, which is stripped to form the code that
        // joinOnlineRoom takes. The id from onJoined is then compared with created as given.
        guest.joinOnlineRoom(created!!.removePrefix("online_"), onJoined = { joined = it }, onError = { throw AssertionError(it) })
        // Waits for both the guest's callback and the host's own state listing two players, since
        // the host learns of the join separately from the guest.
        g.awaitMain { joined != null && host.roomState.value?.players?.size == 2 }

        assertEquals(created, joined)
        // The host's player list must hold both users in join order, host first, with the names
        // given at sign-up.
        assertEquals(listOf(hostId to "Hana", guestId to "Gabor"), host.roomState.value!!.players.map { it.playerId to it.displayName })
        assertEquals(false, guest.isHostDevice)
    }
}
