/*
 * Picks the profile stream for an optional player and forwards all of it: a single null when the
 * player is absent, otherwise the synced profile updates.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.domain.model.Player
import com.welrario.gangugu.domain.model.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<UserProfile?>.switchToPlayerProfile(
    impl: AuthRepositoryImpl,
    player: Player?
) {
    val profileFlow: Flow<UserProfile?> = if (player != null) {
        // Wrapping in flow defers the syncs until emitAll collects it.
        flow<UserProfile?> { collectCurrentProfile(impl, player) }
    } else {
        flowOf(null)
    }
    emitAll(profileFlow)
}
