/*
 * Simulates a single game room in memory, held in one StateFlow that serves every room id.
 * Creating a room swaps in a new room with the given grid size under a fixed id. Calling a number
 * records it as the last called and appends it to the called numbers. Observers of any room id see
 * these updates, while joining and leaving only wait.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.domain.model.GameRoom
import com.welrario.gangugu.domain.repository.GameRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class MockGameRepository @Inject constructor() : GameRepository {
    private val _gameRoom = MutableStateFlow(GameRoom())
    
    override suspend fun createRoom(playerId: String, gridSize: Int): Result<String> {
        delay(500)
        // A new GameRoom is built rather than copied, so nothing from the previous room is carried
        // over.
        _gameRoom.value = GameRoom("MOCK_ROOM_123", gridSize)
        return Result.success("MOCK_ROOM_123")
    }
    
    override suspend fun joinRoom(roomId: String, playerId: String): Result<Unit> {
        delay(500)
        return Result.success(Unit)
    }
    
    /**
     * The roomId is ignored, so all callers observe the same room.
     */
    override fun observeGameRoom(roomId: String): Flow<GameRoom> = _gameRoom.asStateFlow()
    
    override suspend fun callNumber(roomId: String, playerId: String, number: Int): Result<Unit> {
        delay(200)
        val current = _gameRoom.value
        _gameRoom.value = current.copy(
            lastCalledNumber = number,
            calledNumbers = current.calledNumbers + number
        )
        return Result.success(Unit)
    }
    
    override suspend fun leaveRoom(roomId: String, playerId: String) {
        delay(200)
    }
}
