/*
 * Maps checkout state strings from the backend onto a fixed set of phases, with a catch-all for
 * anything unrecognized.
 */
package com.welrario.gangugu.monetization.model

enum class PaymentCheckoutPhase {
    AWAITING_USER,
    PENDING,
    PAID,
    FAILED,
    CANCELLED,
    EXPIRED,
    VERIFIED,
    UNKNOWN;

    companion object {
        fun fromBackendValue(raw: String?): PaymentCheckoutPhase {
            // Trimming and lowercasing first lets " PAID " match PAID, while null or unlisted
            // values such as "refunded" become UNKNOWN instead of throwing.
            return when (raw?.trim()?.lowercase()) {
                "awaiting_user" -> AWAITING_USER
                "pending" -> PENDING
                "paid" -> PAID
                "verified" -> VERIFIED
                "failed" -> FAILED
                "cancelled" -> CANCELLED
                "expired" -> EXPIRED
                else -> UNKNOWN
            }
        }
    }
}
