/*
 * Holds a user's id, name, optional email, account tier and wallet balance.
 */
package com.welrario.gangugu.domain.model

data class UserProfile(
    val uid: String,
    val displayName: String,
    val email: String?,
    val accountType: AccountType = AccountType.FREE,
    val wallet: Long = 0
)
