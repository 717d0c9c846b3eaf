/*
 * Client-side room state that keeps the lobby setup, the player list and live game progress
 * (phase, countdown, turn, called numbers, winner, rankings) in one immutable value, so each
 * change produces a new copy. toSnapshot narrows it to a LanRoomSnapshot, and toRoomState rebuilds
 * state from one.
 */
package com.welrario.gangugu.multiplayer.lan

/**
 * Kliens oldali aggregated szoba state – egyetlen forrás az UI számára.
 */
data class LanRoomState(
    val roomId: String,
    val roomName: String,
    val gridSize: Int,
    val hostId: String,
    val maxPlayers: Int,
    val performanceKey: String,
    val players: List<LanPlayer> = emptyList(),
    val isManualCallingEnabled: Boolean = true,
    val phase: LanGamePhase = LanGamePhase.LOBBY,
    val countdownRemaining: Int? = null,
    val gridFillingPlayerId: String? = null,
    val currentTurnPlayerId: String? = null,
    val lastCallerId: String? = null,
    val lastCalledNumber: Int? = null,
    val calledNumbers: List<Int> = emptyList(),
    val winnerId: String? = null,
    val winnerName: String? = null,
    val rankings: List<RankEntry> = emptyList()
) {
    /**
     * Only setup, player summaries, calling mode, phase and grid-filling player go into the
     * snapshot; countdown, turn, called numbers and results are left out. Each LanPlayer becomes a
     * LanPlayerSummary with the same eight fields.
     */
    fun toSnapshot(): LanRoomSnapshot = LanRoomSnapshot(
        roomId = roomId,
        roomName = roomName,
        gridSize = gridSize,
        hostId = hostId,
        maxPlayers = maxPlayers,
        performanceKey = performanceKey,
        players = players.map { p ->
            com.welrario.gangugu.multiplayer.lan.LanPlayerSummary(
                id = p.id,
                name = p.name,
                isPremium = p.isPremium,
                isHost = p.isHost,
                isReady = p.isReady,
                bet = p.bet,
                isManualGridEnabled = p.isManualGridEnabled,
                isGridFilled = p.isGridFilled
            )
        },
        isManualCallingEnabled = isManualCallingEnabled,
        phase = phase,
        gridFillingPlayerId = gridFillingPlayerId
    )
}
