package com.welrario.gangugu.ui.screens

import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.multiplayer.lan.RankEntry
import com.welrario.gangugu.multiplayer.online.OnlineRoomState

// Builds one performance row per player from the rankings; players without a ranking get rank 0.
private fun buildPerformanceRows(
    players: List<Player>,
    rankings: List<RankEntry>,
): List<PerfRow> {
    // No rankings yields no rows, not rows of rank 0.
    if (rankings.isEmpty()) return emptyList()
    // With duplicate player ids, the last ranking entry wins.
    val rankById = rankings.associate { it.playerId to it.rank }
    // Sorted by descending net coins; ties keep player order.
    return players.map { player ->
        val rank = rankById[player.id] ?: 0
        val babi = coinForRank(rank)
        PerfRow(
            player.name,
            if (rank == 1) "100%" else "0%",
            1,
            if (rank == 1) 1 else 0,
            if (rank == 1) "1st" else "-",
            if (babi >= 0) "+$babi" else "$babi",
            babi,
            rank,
        )
    }.sortedBy { -it.babiNet }
}

private fun lanFavoriteGroupId(state: LanRoomState): String =
    state.performanceKey.ifBlank { "lan_${state.roomId}" }

private fun onlinePerformanceKey(room: OnlineRoomState): String =
    room.performanceKey?.takeIf { it.isNotBlank() } ?: "online_${room.roomId}"

// Private rooms get a distinct prefix unless the key already carries a private or public prefix.
private fun onlineFavoriteGroupId(room: OnlineRoomState): String {
    val key = onlinePerformanceKey(room)
    return when {
        key.startsWith("online_private_") || key.startsWith("online_public_") -> key
        room.isPublic -> key
        // A plain "online_abc" key becomes "online_private_abc".
        key.startsWith("online_") -> "online_private_" + key.removePrefix("online_")
        else -> "online_private_$key"
    }
}

/**
 * Strips one prefix of each kind, then keeps the last 8 chars, e.g. "lan_abcdef123456" becomes
 * "EF123456".
 */
private fun shortFavoriteKey(id: String): String =
    id.removePrefix("online_private_")
        .removePrefix("online_public_")
        .removePrefix("online_")
        .removePrefix("lan_")
        .takeLast(8)
        .uppercase()
