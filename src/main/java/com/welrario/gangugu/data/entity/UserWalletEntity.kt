package com.welrario.gangugu.data.entity

/**
 * updatedAt is stamped at construction; copy() does not refresh it.
 */
data class UserWalletEntity(
    val uid: String,
    val balance: Long,
    val updatedAt: Long = System.currentTimeMillis()
)
