/*
 * Room access to a user's wallet row by uid: one-shot and observed reads, full-row upsert, and an
 * in-place balance change.
 */
package com.welrario.gangugu.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.gangugu.data.entity.UserWalletEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserWalletDao {
    @Query("SELECT * FROM user_wallet WHERE uid = :uid")
    suspend fun getByUid(uid: String): UserWalletEntity?

    @Query("SELECT * FROM user_wallet WHERE uid = :uid")
    fun observeByUid(uid: String): Flow<UserWalletEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UserWalletEntity)

    @Query(
        """
        UPDATE user_wallet
        SET balance = balance + :delta, updatedAt = :updatedAt
        WHERE uid = :uid
        """
    )
    /**
     * Adds delta inside one UPDATE, so no separate read is needed. A negative delta subtracts: a
     * balance of 500 with a delta of -200 gives 300. If no row exists for uid, nothing changes.
     */
    suspend fun addBalance(uid: String, delta: Long, updatedAt: Long = System.currentTimeMillis())
}
