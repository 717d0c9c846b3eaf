/*
 * Builds the domain UserProfile from a profile row and an optional wallet row, and returns null
 * when there is no profile.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.UserProfileEntity
import com.welrario.gangugu.data.entity.UserWalletEntity
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.model.UserProfile

internal fun combineUserProfile(profile: UserProfileEntity?, wallet: UserWalletEntity?): UserProfile? {
    return profile?.let {
        // A missing wallet counts as a balance of zero.
        val balance = wallet?.balance ?: 0L
        // Only the exact string GOLD maps to GOLD; any other value, including "gold", falls back
        // to FREE.
        val type = if (it.accountType == "GOLD") AccountType.GOLD else AccountType.FREE
        UserProfile(
            uid = it.uid,
            displayName = it.displayName,
            email = it.email.takeUnless { email -> email.isNullOrBlank() },
            accountType = type,
            wallet = balance
        )
    }
}
