/*
 * Immutable quick-search snapshot: grid settings, elapsed seconds, and a room id awaiting
 * navigation.
 */
package com.welrario.gangugu.multiplayer.quickonline

data class QuickOnlineSearchState(
    val isSearching: Boolean = false,
    val gridSize: Int = 5,
    val manualGridEnabled: Boolean = false,
    val elapsedSeconds: Int = 0,
    val pendingNavigationRoomId: String? = null
)
