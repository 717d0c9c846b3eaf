package com.welrario.gangugu.data.repository

/**
 * Defaults describe the state before loading finishes: loading, signed out, unclaimed.
 */
data class SignupRewardState(
    val isLoading: Boolean = true,
    val isSignedIn: Boolean = false,
    val amount: Long = 1200L,
    val canClaim: Boolean = false,
    val isClaimed: Boolean = false
)
