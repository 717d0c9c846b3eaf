/*
 * Room access to match history: plain inserts, plus a user's most recent matches read either as a
 * Flow or once.
 */
package com.welrario.gangugu.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.welrario.gangugu.data.entity.MatchHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MatchHistoryDao {
    /**
     * With no conflict strategy Room uses ABORT, so inserting a row whose key already exists
     * throws.
     */
    @Insert
    suspend fun insert(entity: MatchHistoryEntity)

    @Query(
        """
        SELECT * FROM match_history
        WHERE userId = :userId
        ORDER BY timestamp DESC
        LIMIT :limit
        """
    )
    /**
     * Newest timestamp first, capped at limit rows (20 by default). The Flow re-emits whenever the
     * table changes.
     */
    fun getRecentByUserId(
        userId: String,
        limit: Int = 20
    ): Flow<List<MatchHistoryEntity>>

    @Query(
        """
        SELECT * FROM match_history
        WHERE userId = :userId
        ORDER BY timestamp DESC
        LIMIT :limit
        """
    )
    suspend fun getRecentByUserIdSync(
        userId: String,
        limit: Int = 20
    ): List<MatchHistoryEntity>
}
