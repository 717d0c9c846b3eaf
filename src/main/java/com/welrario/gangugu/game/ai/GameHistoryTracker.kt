package com.welrario.gangugu.game.ai

import com.welrario.gangugu.data.dao.UserMoveDao
import com.welrario.gangugu.data.entity.UserMoveStat
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tracks game history and feeds game results to the calibrator.
 */
@Singleton
class GameHistoryTracker @Inject constructor(
    private val userMoveDao: UserMoveDao
) {
    /**
     * This holds one game at a time. startGame, finalizeGame and cancelGame each reset all three
     * fields.
     */
    private var currentGameId: String? = null
    private var currentDifficulty: GanguBotDifficulty? = null
    private val pendingMoves = mutableListOf<UserMoveStat>()

    /**
     * Start tracking a new game.
     * @param gameId Unique identifier of the game
     */
    fun startGame(gameId: String = UUID.randomUUID().toString()) {
        currentGameId = gameId
        currentDifficulty = null
        pendingMoves.clear()
    }

    /**
     * Record a user's clicked number in the current game.
     */
    suspend fun recordUserMove(
        clickedNumber: Int,
        turnIndex: Int,
        gameMode: String,
        difficulty: String,
        gridSize: Int
    ): Long {
        // Returns the insert's result, computed on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            // Cache difficulty from first move
            if (currentDifficulty == null) {
                // Only the first move's difficulty is kept, so later moves with another value
                // don't change what the calibrator receives.
                currentDifficulty = GanguBotDifficulty.fromString(difficulty)
            }

            // Each move is stored with result 0. finalizeGame later writes the real result to
            // every row with this game id.
            val stat = UserMoveStat(
                clickedNumber = clickedNumber,
                turnIndex = turnIndex,
                gameMode = gameMode,
                difficulty = difficulty,
                gridSize = gridSize,
                timestamp = System.currentTimeMillis(),
                winResult = 0,
                gameId = currentGameId ?: ""
            )
            pendingMoves.add(stat)
            userMoveDao.insert(stat)
        }
    }

    /**
     * Mark the current game as complete and notify calibrator of result.
     */
    suspend fun finalizeGame(result: Int) {
        withContext(Dispatchers.IO) {
            // With no active game (never started, already finalized or cancelled), nothing is
            // updated or reported.
            val gameId = currentGameId ?: return@withContext
            userMoveDao.updateGameResult(gameId, result)

            // Feed result back to calibrator
            currentDifficulty?.let { difficulty ->
                GanguBotDifficultyCalibrator.recordGameResult(difficulty, result)
            }

            // Clearing here makes a repeated finalizeGame call a no-op.
            currentGameId = null
            currentDifficulty = null
            pendingMoves.clear()
        }
    }

    /**
     * Cancel the current game.
     */
    fun cancelGame() {
        currentGameId = null
        currentDifficulty = null
        pendingMoves.clear()
    }
}
