/*
 * Room access to a user's favorite groups: writes replace the row on a key conflict, reads are
 * filtered by userId, and a delete needs both userId and id.
 */
package com.welrario.gangugu.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.gangugu.data.entity.FavoriteGroupEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteGroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: FavoriteGroupEntity)

    /**
     * The Flow emits again when the table changes, newest updatedAt first. The one-shot read below
     * has no ORDER BY, so its row order is not fixed.
     */
    @Query("SELECT * FROM favorite_groups WHERE userId = :userId ORDER BY updatedAt DESC")
    fun getByUserId(userId: String): Flow<List<FavoriteGroupEntity>>

    @Query("SELECT * FROM favorite_groups WHERE userId = :userId")
    suspend fun getByUserIdSync(userId: String): List<FavoriteGroupEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<FavoriteGroupEntity>)

    /**
     * Because userId must also match, an id that belongs to another user deletes nothing.
     */
    @Query("DELETE FROM favorite_groups WHERE userId = :userId AND id = :id")
    suspend fun delete(userId: String, id: String)
}
