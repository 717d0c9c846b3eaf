/*
 * Saves a room's performance rows and state rows to the local store and skips the save when both
 * lists are empty.
 */
package com.welrario.gangugu.presentation.lan

import com.welrario.gangugu.core.model.RoomPerformanceStore

internal suspend fun LanLobbyViewModel.savePerformanceIfAny(roomKey: String) {
    val rows = RoomPerformanceStore.getPerformance(roomKey)
    val aliasRows = RoomPerformanceStore.getStateRows(roomKey)
    // Both lists are saved together when either has entries, so an empty list may be saved beside
    // a non-empty one.
    if (rows.isNotEmpty() || aliasRows.isNotEmpty()) {
        roomPerformanceLocalStore.save(
            roomKey,
            rows,
            aliasRows
        )
    }
}
