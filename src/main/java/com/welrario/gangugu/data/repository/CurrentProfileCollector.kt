/*
 * Syncs the player's cloud data and the monetization state first, then re-emits every profile that
 * observeUserProfile yields for the player's uid.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.domain.model.Player
import com.welrario.gangugu.domain.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<UserProfile?>.collectCurrentProfile(
    impl: AuthRepositoryImpl,
    player: Player
) {
    impl.userDataRepository.syncFromCloud(player.uid)
    impl.monetizationRepository.syncRemoteState(false)
    emitAll(impl.userDataRepository.observeUserProfile(player.uid))
}
