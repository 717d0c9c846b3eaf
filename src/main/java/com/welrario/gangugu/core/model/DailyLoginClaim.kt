/*
 * Streak day and its reward; EconomyLocalStore only builds it with day in 1 to 7.
 */
package com.welrario.gangugu.core.model

data class DailyLoginClaim(
    val day: Int,
    val rewardCoins: Long,
)
