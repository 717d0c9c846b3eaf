/*
 * Room access to a user's profile row by uid: a one-shot read, a Flow that emits null while no row
 * exists, replace-on-conflict writes, and deletion by uid.
 */
package com.welrario.gangugu.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.gangugu.data.entity.UserProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserProfileDao {
    @Query("SELECT * FROM user_profile WHERE uid = :uid")
    suspend fun getByUid(uid: String): UserProfileEntity?

    @Query("SELECT * FROM user_profile WHERE uid = :uid")
    fun observeByUid(uid: String): Flow<UserProfileEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UserProfileEntity)

    /**
     * Deleting a uid that has no row changes nothing. An observer of that uid gets null after a
     * delete.
     */
    @Query("DELETE FROM user_profile WHERE uid = :uid")
    suspend fun deleteByUid(uid: String)
}
