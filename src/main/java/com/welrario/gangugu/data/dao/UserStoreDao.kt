/*
 * Room access to a user's store row by uid. The row is read once or as a Flow, both null while no
 * row exists, and written by replacing any conflicting row.
 */
package com.welrario.gangugu.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.gangugu.data.entity.UserStoreEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserStoreDao {
    @Query("SELECT * FROM user_store WHERE uid = :uid")
    suspend fun getByUid(uid: String): UserStoreEntity?

    @Query("SELECT * FROM user_store WHERE uid = :uid")
    fun observeByUid(uid: String): Flow<UserStoreEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UserStoreEntity)
}
