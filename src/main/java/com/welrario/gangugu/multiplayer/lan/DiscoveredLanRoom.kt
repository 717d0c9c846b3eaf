package com.welrario.gangugu.multiplayer.lan

import java.net.InetAddress

/**
 * lastSeenAt defaults to creation time in epoch milliseconds; copy() keeps the old value unless
 * passed.
 */
data class DiscoveredLanRoom(
    val roomName: String,
    val gridSize: Int,
    val hostId: String?,
    val currentPlayers: Int?,
    val maxPlayers: Int?,
    val serviceName: String,
    val serviceType: String,
    val host: InetAddress?,
    val port: Int?,
    val lastSeenAt: Long = System.currentTimeMillis(),
) {
    // NSD carries no host name (no TXT records), so the advertised room name stands for it.
    val hostName: String get() = roomName
}
