/*
 * Copies a room's performance snapshot and state rows from RoomPerformanceStore into the view
 * model's local store.
 */
package com.welrario.gangugu.presentation.online

import com.welrario.gangugu.core.model.RoomPerformanceStore

internal class RoomPerformancePersister(
    private val roomKey: String,
    private val viewModel: OnlineLobbyViewModel
) {
    suspend fun run() {
        val snap = RoomPerformanceStore.getPerformance(roomKey)
        val pulses = RoomPerformanceStore.getStateRows(roomKey)
        // Nothing is saved when both are empty.
        if (snap.isNotEmpty() || pulses.isNotEmpty()) {
            viewModel.roomPerformanceLocalStore.save(roomKey, snap, pulses)
        }
    }
}
