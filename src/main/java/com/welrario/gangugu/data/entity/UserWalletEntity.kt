/*
 * Defines the Room table user_wallet, with one Long balance row per uid and its update time.
 */
package com.welrario.gangugu.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_wallet")
data class UserWalletEntity(
    @PrimaryKey val uid: String,
    val balance: Long,
    val updatedAt: Long = System.currentTimeMillis()
)
