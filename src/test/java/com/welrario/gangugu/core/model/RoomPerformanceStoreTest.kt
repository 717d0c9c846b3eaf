package com.welrario.gangugu.core.model

import com.welrario.gangugu.core.model.RoomPerformanceStore.RoomPlayerSnapshot
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Checks RoomPerformanceStore's per-room records, which are reached through the type itself. The
 * first match uses coin overrides. The second adds a newcomer with the same name as an existing
 * player, and the games counts show that records are kept by player id.
 */
class RoomPerformanceStoreTest {
    private val sam = RoomPlayerSnapshot("sam-id", "Sam", 100)
    private val lee = RoomPlayerSnapshot("lee-id", "Lee", 100)

    @Test
    fun aNewcomerNamedLikeAPlayerGetsARecordOfTheirOwnAndALossShowsOneSign() {
        // Store state is reached through the type and can outlast a test, so this test uses a room
        // id of its own.
        val room = "lan_perf_test"
        // A LAN match reports each player's coins, so the loser's -30 is what they earned.
        RoomPerformanceStore.applyMatchResult(
            room, listOf(sam, lee), mapOf("sam-id" to 1, "lee-id" to 2), moves = 12, playerCount = 2,
            winnerId = "sam-id", earnedOverrides = mapOf("sam-id" to 30L, "lee-id" to -30L),
        )
        assertEquals("-30", RoomPerformanceStore.getPerformance(room).single { it.playerName == "Lee" }.babiCoin)

        // This newcomer has the same name as sam but a different id.
        val otherSam = RoomPlayerSnapshot("other-sam-id", "Sam", 100)
        RoomPerformanceStore.applyMatchResult(
            room, listOf(sam, lee, otherSam), mapOf("sam-id" to 1, "lee-id" to 2, "other-sam-id" to 3),
            moves = 12, playerCount = 3, winnerId = "sam-id",
        )
        val games = RoomPerformanceStore.getStateRows(room).associate { it.playerId to it.games }
        // Sam and Lee each have two games and the newcomer has one, so the two players named Sam
        // were not merged.
        assertEquals(mapOf("sam-id" to 2, "lee-id" to 2, "other-sam-id" to 1), games)
    }
}
