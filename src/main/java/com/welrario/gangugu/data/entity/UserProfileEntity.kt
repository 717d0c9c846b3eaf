package com.welrario.gangugu.data.entity

/**
 * email is the only nullable field; updatedAt defaults to construction time.
 */
data class UserProfileEntity(
    val uid: String,
    val displayName: String,
    val email: String?,
    val accountType: String,
    val updatedAt: Long = System.currentTimeMillis()
)
