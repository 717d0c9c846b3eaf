/*
 * Holds a player's profile and lobby status; each construction without an id gets a fresh random
 * UUID.
 */
package com.welrario.gangugu.core.model

import java.util.UUID

data class Player(
    val id: String = UUID.randomUUID().toString(), // Unique ID
    val username: String,
    val avatarUrl: String? = null,
    val isReady: Boolean = false,
    val isOnline: Boolean = true,
    val level: Int = 1,
    val rank: String = "Noob"
)
