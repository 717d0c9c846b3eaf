/*
 * Creates, joins, observes and leaves game rooms keyed by roomId, and lets a player call a number
 * in a room. Only leaveRoom returns no Result.
 */
package com.welrario.gangugu.domain.repository

import com.welrario.gangugu.domain.model.GameRoom
import kotlinx.coroutines.flow.Flow

interface GameRepository {
    suspend fun createRoom(playerId: String, gridSize: Int): Result<String>
    suspend fun joinRoom(roomId: String, playerId: String): Result<Unit>
    fun observeGameRoom(roomId: String): Flow<GameRoom?>
    suspend fun callNumber(roomId: String, playerId: String, number: Int): Result<Unit>
    suspend fun leaveRoom(roomId: String, playerId: String)
}
