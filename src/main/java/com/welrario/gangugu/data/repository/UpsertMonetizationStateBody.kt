/*
 * Records a user's account tier and wallet balance, first in the local profile and wallet tables
 * and then in the remote user document. All steps run inside one try, so any exception, local or
 * remote, is returned as Result.failure instead of being thrown.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.UserProfileEntity
import com.welrario.gangugu.data.entity.UserWalletEntity
import com.welrario.gangugu.domain.model.AccountType
import com.google.firebase.firestore.SetOptions

import kotlinx.coroutines.tasks.await

internal suspend fun UserDataRepositoryImpl.upsertMonetizationStateBody(accountType: AccountType, uid: String, localBalance: Long): Result<Unit> {
        return try {
            val accountTypeValue = if (accountType == AccountType.GOLD) "GOLD" else "FREE"
            val existingProfile = userProfileDao.getByUid(uid)
            // An existing name is kept. Otherwise a uid such as "u9xk2a" gives "Player_u9xk", and
            // a uid shorter than four characters is used whole.
            val displayName = existingProfile?.displayName ?: "Player_${uid.take(4)}"
            val updatedProfile = (existingProfile ?: UserProfileEntity(
                uid = uid,
                displayName = displayName,
                email = null,
                accountType = accountTypeValue
            )).copy(accountType = accountTypeValue)
            userProfileDao.upsert(updatedProfile)
            userWalletDao.upsert(
                UserWalletEntity(
                    uid = uid,
                    balance = localBalance
                )
            )
            // Merging writes only wallet and accountType and leaves the document's other fields as
            // they are. If this call fails, the local tables have already been updated.
            userRef.document(uid)
                .set(
                    mapOf(
                        "wallet" to localBalance,
                        "accountType" to accountTypeValue
                    ),
                    SetOptions.merge()
                )
                .await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
