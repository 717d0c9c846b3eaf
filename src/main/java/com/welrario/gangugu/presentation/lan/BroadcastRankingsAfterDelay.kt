/*
 * Waits 300 milliseconds, then collects and broadcasts rankings for the winner.
 */
package com.welrario.gangugu.presentation.lan

import kotlinx.coroutines.delay

internal suspend fun LanLobbyViewModel.broadcastRankingsAfterDelay(winnerId: String?) {
    delay(300L)
    collectAndBroadcastRankings(winnerId)
}
