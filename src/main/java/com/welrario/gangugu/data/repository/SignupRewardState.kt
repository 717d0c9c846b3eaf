/*
 * Immutable snapshot of signup reward status; copy() produces updated states.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.model.UserDocument

/**
 * Defaults describe a loading, signed-out state, with amount from
 * UserDocument.SIGNUP_REWARD_COINS.
 */
data class SignupRewardState(
    val isLoading: Boolean = true,
    val isSignedIn: Boolean = false,
    val amount: Long = UserDocument.SIGNUP_REWARD_COINS,
    val canClaim: Boolean = false,
    val isClaimed: Boolean = false
)
