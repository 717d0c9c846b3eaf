/*
 * Room access to recorded number clicks, each tagged with game mode, difficulty, game id,
 * timestamp and a win result. Moves are inserted one at a time or in bulk and read newest first as
 * Flows. They are also grouped into NumberFrequency counts per number. updateGameResult writes one
 * result onto every move of a game.
 */
package com.welrario.gangugu.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.gangugu.data.entity.UserMoveStat
import kotlinx.coroutines.flow.Flow

@Dao
interface UserMoveDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(move: UserMoveStat): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(moves: List<UserMoveStat>)

    @Query(
        """
        SELECT * FROM user_move_stats
        WHERE gameMode = :gameMode AND difficulty = :difficulty
        ORDER BY timestamp DESC
        """
    )
    fun getMovesByModeAndDifficulty(gameMode: String, difficulty: String): Flow<List<UserMoveStat>>

    @Query(
        """
        SELECT * FROM user_move_stats
        ORDER BY timestamp DESC
        LIMIT :limit
        """
    )
    fun getRecentMoves(limit: Int): Flow<List<UserMoveStat>>

    // 게임 모드별 숫자 클릭 빈도 (많이 클릭한 순)
    @Query(
        """
        SELECT clickedNumber, COUNT(*) as clickCount
        FROM user_move_stats
        WHERE gameMode = :gameMode
        GROUP BY clickedNumber
        ORDER BY clickCount DESC
        """
    )
    /**
     * The column aliases match NumberFrequency's property names, and Room maps each row into it by
     * those names. For example, clicks on 7, 7 and 3 give (7, 2) and then (3, 1). Rows with equal
     * counts have no fixed order.
     */
    suspend fun getNumberClickFrequency(gameMode: String): List<NumberFrequency>

    @Query(
        """
        SELECT clickedNumber, COUNT(*) as clickCount
        FROM user_move_stats
        WHERE gameMode = :gameMode AND difficulty = :difficulty
        GROUP BY clickedNumber
        ORDER BY clickCount DESC
        """
    )
    /**
     * Same grouping, narrowed to one difficulty. A mode or difficulty with no rows gives an empty
     * list.
     */
    suspend fun getNumberClickFrequencyByDifficulty(gameMode: String, difficulty: String): List<NumberFrequency>

    @Query("SELECT COUNT(*) FROM user_move_stats")
    suspend fun getTotalMoveCount(): Int

    @Query(
        """
        UPDATE user_move_stats
        SET winResult = :result
        WHERE gameId = :gameId
        """
    )
    /**
     * Updates every row that has this gameId, so all clicks of one game end up with the same
     * result.
     */
    suspend fun updateGameResult(gameId: String, result: Int)
}
