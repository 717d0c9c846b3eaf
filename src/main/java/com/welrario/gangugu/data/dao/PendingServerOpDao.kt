/*
 * Keeps a per-user queue of pending server operations in Room. pendingFor returns a user's
 * entries, and markAttempt records each try with its time and error. delete removes one entry by
 * id, and observeCountFor emits the size of a user's queue as it changes.
 */
package com.welrario.gangugu.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.gangugu.data.entity.PendingServerOpEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingServerOpDao {
    /**
     * Enqueuing an existing id replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun enqueue(entity: PendingServerOpEntity)

    @Query(
        """
        SELECT * FROM pending_server_ops
        WHERE userId = :userId
        ORDER BY createdAt ASC
        """
    )
    /**
     * Sorted by createdAt ascending, so entries come back in the order they were created.
     */
    suspend fun pendingFor(userId: String): List<PendingServerOpEntity>

    @Query("DELETE FROM pending_server_ops WHERE id = :id")
    suspend fun delete(id: String)

    @Query(
        """
        UPDATE pending_server_ops
        SET attempts = attempts + 1, lastAttemptAt = :now, lastError = :error
        WHERE id = :id
        """
    )
    /**
     * attempts is increased inside SQL, so no read is needed first. Passing a null error sets
     * lastError to NULL.
     */
    suspend fun markAttempt(id: String, now: Long, error: String?)

    @Query(
        """
        SELECT COUNT(*) FROM pending_server_ops WHERE userId = :userId
        """
    )
    fun observeCountFor(userId: String): Flow<Int>
}
