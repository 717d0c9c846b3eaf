/*
 * Immutable result of a reward claim; rewardDay is optional and defaults to null.
 */
package com.welrario.gangugu.monetization.model

data class RewardClaimResult(
    val coinBalance: Long,
    val premiumStatus: Boolean,
    val rewardAmount: Long,
    val rewardDay: Int? = null,
)
