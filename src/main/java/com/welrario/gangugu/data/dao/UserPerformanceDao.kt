/*
 * Room access to per-uid performance rows. They can be read by one uid or by a list of uids, or
 * observed as a Flow, and writes replace the row on a key conflict. The hard-bot streak read and
 * write work on the whole table, not on one uid.
 */
package com.welrario.gangugu.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.gangugu.data.entity.UserPerformanceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserPerformanceDao {
    @Query("SELECT * FROM user_performance WHERE uid = :uid")
    suspend fun getByUid(uid: String): UserPerformanceEntity?

    @Query("SELECT * FROM user_performance WHERE uid IN (:uids)")
    suspend fun getByUids(uids: List<String>): List<UserPerformanceEntity>

    /**
     * Emits null while no row exists for uid, and emits again after each change to the table.
     */
    @Query("SELECT * FROM user_performance WHERE uid = :uid")
    fun observeByUid(uid: String): Flow<UserPerformanceEntity?>

    /**
     * On a key conflict the stored row is replaced whole, so every column, hardBotStreak included,
     * takes the passed entity's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UserPerformanceEntity)

    /**
     * Not filtered by uid; reads the first row the table returns, or null when it has none.
     */
    @Query("SELECT hardBotStreak FROM user_performance LIMIT 1")
    suspend fun getHardBotStreak(): Int?

    @Query("UPDATE user_performance SET hardBotStreak = :streak")
    suspend fun updateHardBotStreak(streak: Int)
}
