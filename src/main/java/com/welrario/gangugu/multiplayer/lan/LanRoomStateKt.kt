/*
 * Turns a room snapshot into client room state, filling what the snapshot lacks from the state
 * already held, when one is given.
 */
@file:JvmName("LanRoomStateKt")

package com.welrario.gangugu.multiplayer.lan

fun com.welrario.gangugu.multiplayer.lan.LanRoomSnapshot.toRoomState(existing: com.welrario.gangugu.multiplayer.lan.LanRoomState? = null): com.welrario.gangugu.multiplayer.lan.LanRoomState {
    // A blank or whitespace-only key falls back to "lan_" plus the room id, so roomId "7" gives
    // "lan_7".
    val key = if (performanceKey.isBlank()) {
        "lan_${roomId}"
    } else performanceKey
    val playerModels = players.map { s ->
        com.welrario.gangugu.multiplayer.lan.LanPlayer(
            id = s.id,
            name = s.name,
            isPremium = s.isPremium,
            isHost = s.isHost,
            isReady = s.isReady,
            bet = s.bet,
            isManualGridEnabled = s.isManualGridEnabled,
            isGridFilled = s.isGridFilled
        )
    }
    // The snapshot has no countdown or turn field, so both come only from existing and are null
    // without it.
    val prevCountdown = existing?.countdownRemaining
    // A null in the snapshot keeps the previous grid-filling player instead of clearing it.
    val gridFillingPlayerId = gridFillingPlayerId ?: existing?.gridFillingPlayerId
    val prevMyTurn = existing?.currentTurnPlayerId
    // Last call, called numbers, winner and rankings take their defaults here, so they are reset
    // even when existing holds values.
    return LanRoomState(
        roomId = roomId,
        roomName = roomName,
        gridSize = gridSize,
        hostId = hostId,
        maxPlayers = maxPlayers,
        performanceKey = key,
        players = playerModels,
        isManualCallingEnabled = isManualCallingEnabled,
        phase = phase,
        countdownRemaining = prevCountdown,
        gridFillingPlayerId = gridFillingPlayerId,
        currentTurnPlayerId = prevMyTurn
    )
}
