package com.welrario.gangugu.core.model

import androidx.compose.runtime.Immutable

/**
 * A guest profile identified by [id], with a [displayName] shown to other players.
 */
@Immutable
data class GuestAccount(
    val id: String,
    val displayName: String,
    val isGuest: Boolean = true
)
