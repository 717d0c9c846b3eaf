package com.welrario.gangugu.data.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Pending Server Operation - Công tơ điện cho Offline-first
 * Lưu trữ các thay đổi chưa đồng bộ lên server
 */
@Entity(tableName = "pending_server_ops", indices = [Index("userId")])
data class PendingServerOpEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val opType: String,          // "WALLET_CHANGE" hoặc "MATCH_RESULT"
    val payloadJson: String,     // JSON serialized data
    val createdAt: Long = System.currentTimeMillis(),  // Thời điểm tạo
    val attempts: Int = 0,       // Số lần thử sync
    val lastAttemptAt: Long = 0, // Lần thử sync cuối
    val lastError: String? = null // Lỗi lần thử cuối
) {
    companion object {
        /**
         * These strings are persisted in opType, so renaming one leaves already queued rows
         * unmatched.
         */
        const val OP_WALLET_CHANGE = "WALLET_CHANGE"
        const val OP_MATCH_RESULT = "MATCH_RESULT"
        /**
         * Limit for the attempts count of a single pending op.
         */
        const val MAX_ATTEMPTS = 10
    }
}
