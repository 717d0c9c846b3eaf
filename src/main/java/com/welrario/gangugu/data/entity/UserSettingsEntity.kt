package com.welrario.gangugu.data.entity

/**
 * updatedAt takes the system clock at construction unless passed explicitly.
 */
data class UserSettingsEntity(
    val uid: String,
    val language: String,
    val soundEnabled: Boolean,
    val updatedAt: Long = System.currentTimeMillis()
)
