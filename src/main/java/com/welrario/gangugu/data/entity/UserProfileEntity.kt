/*
 * Room entity holding one profile per uid, with a display name, an optional email and an account
 * type.
 */
package com.welrario.gangugu.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * updatedAt is set when the object is constructed unless a value is passed.
 */
@Entity(tableName = "user_profile")
data class UserProfileEntity(
    @PrimaryKey val uid: String,
    val displayName: String,
    val email: String?,
    val accountType: String,
    val updatedAt: Long = System.currentTimeMillis()
)
