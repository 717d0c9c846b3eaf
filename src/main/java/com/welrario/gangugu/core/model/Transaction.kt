/*
 * Holds one typed amount entry for a user; each instance without an explicit id or timestamp gets
 * a fresh random UUID and the construction time in epoch milliseconds.
 */
package com.welrario.gangugu.core.model

import java.util.UUID

data class Transaction(
    val id: String = UUID.randomUUID().toString(),
    val userId: String,
    val amount: Long,
    val type: TransactionType,
    val timestamp: Long = System.currentTimeMillis(),
    val description: String? = null
)
