/*
 * Serves a fixed local player profile from memory. Avatar and username updates wait half a second
 * and report success without changing the stored player, so getCurrentPlayer keeps returning the
 * same values.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.core.model.Player
import com.welrario.gangugu.domain.repository.PlayerRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Singleton
class MockPlayerRepository @Inject constructor() : PlayerRepository {
    private val localPlayer = Player(
        id = "local_player",
        username = "GanguMaster",
        level = 5,
        rank = "Pro"
    )

    override suspend fun getCurrentPlayer(): Result<Player> = Result.success(localPlayer)

    override suspend fun updateAvatar(avatarUrl: String): Result<Unit> {
        delay(500)
        return Result.success(Unit)
    }

    override suspend fun updateUsername(username: String): Result<Unit> {
        delay(500)
        return Result.success(Unit)
    }

    /**
     * Emits true once and then completes, without consulting the playerId.
     */
    override fun observeOnlineStatus(playerId: String): Flow<Boolean> = flow { emit(true) }
}
