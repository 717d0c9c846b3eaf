/*
 * Bundles the coin balance with premium status and an optional premium plan name.
 */
package com.welrario.gangugu.monetization.model

data class MonetizationSnapshot(
    val coinBalance: Long,
    val premiumStatus: Boolean,
    val premiumPlan: String?,
)
