/*
 * Sends a performance sync message with the same room key, rows and state rows to each listed
 * player.
 */
package com.welrario.gangugu.presentation.lan

import com.welrario.gangugu.multiplayer.lan.LanMessage
import com.welrario.gangugu.multiplayer.lan.PerformanceRow
import com.welrario.gangugu.multiplayer.lan.PerformanceStateRow

internal suspend fun LanLobbyViewModel.sendPerformanceToNewPlayers(
    ids: Set<String>,
    roomKey: String,
    rows: List<PerformanceRow>,
    aliasRows: List<PerformanceStateRow>
) {
    // Sends go one at a time, each suspending in turn, and an empty id set sends nothing.
    ids.forEach { playerId ->
        hostManager.sendToPlayer(
            playerId,
            LanMessage.PerformanceSync(
                roomKey,
                null,
                rows,
                aliasRows
            )
        )
    }
}
