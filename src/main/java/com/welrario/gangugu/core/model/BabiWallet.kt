/*
 * Holds a user's balance and lifetime earnings as Long amounts, both zero by default.
 */
package com.welrario.gangugu.core.model

data class BabiWallet(
    val userId: String,
    val balance: Long = 0,
    val lifetimeEarnings: Long = 0,
)
