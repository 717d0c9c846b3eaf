/*
 * Room access to a user's settings row by uid: a one-shot read that returns null when the row is
 * absent, a Flow that re-emits when the table changes, and an upsert that replaces the row on a
 * key conflict.
 */
package com.welrario.gangugu.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.gangugu.data.entity.UserSettingsEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserSettingsDao {
    @Query("SELECT * FROM user_settings WHERE uid = :uid")
    suspend fun getByUid(uid: String): UserSettingsEntity?

    @Query("SELECT * FROM user_settings WHERE uid = :uid")
    fun observeByUid(uid: String): Flow<UserSettingsEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UserSettingsEntity)
}
