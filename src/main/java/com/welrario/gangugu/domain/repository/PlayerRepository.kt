/*
 * Declares player profile reads and updates that report failure through Result, and a flow of
 * online status.
 */
package com.welrario.gangugu.domain.repository

import com.welrario.gangugu.core.model.Player
import kotlinx.coroutines.flow.Flow

interface PlayerRepository {
    /**
     * A successful result may still carry no player.
     */
    suspend fun getCurrentPlayer(): Result<Player?>
    suspend fun updateAvatar(avatarUrl: String): Result<Unit>
    suspend fun updateUsername(username: String): Result<Unit>

    /**
     * Online status of the given player
     */
    fun observeOnlineStatus(playerId: String): Flow<Boolean>
}
