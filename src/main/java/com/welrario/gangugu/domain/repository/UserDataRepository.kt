/*
 * Declares per-user data operations keyed by uid, split into suspend writes and Flow observers.
 * Every suspend method but one reports success or failure as a Result, and observers stream values
 * over time rather than returning once.
 */
package com.welrario.gangugu.domain.repository

import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.model.UserProfile
import kotlinx.coroutines.flow.Flow

/**
 * Public contract for local/cloud/queue/transaction data operations.
 */
interface UserDataRepository {
    suspend fun saveMatchResult(
        uid: String,
        result: MatchResultData,
    ): Result<Unit>

    /**
     * When the caller passes no limit, twenty is used.
     */
    fun observeMatchHistory(
        uid: String,
        limit: Int = 20,
    ): Flow<List<MatchHistoryItem>>

    fun observePerformance(uid: String): Flow<PerformanceData?>

    fun observeFavoriteGroups(uid: String): Flow<List<FavoriteGroupItem>>

    suspend fun addFavoriteGroup(
        uid: String,
        group: FavoriteGroupItem,
    ): Result<Unit>

    suspend fun removeFavoriteGroup(
        uid: String,
        groupId: String,
    ): Result<Unit>

    /**
     * Emits null where no store data is present, like the other nullable observers.
     */
    fun observeStore(uid: String): Flow<StoreData?>

    /**
     * Every StoreUpdate field is nullable and defaults to null.
     */
    suspend fun updateStore(
        uid: String,
        update: StoreUpdate,
    ): Result<Unit>

    suspend fun updateAccountType(
        uid: String,
        accountType: AccountType,
    ): Result<Unit>

    /**
     * Balance and account type are passed together in one call.
     */
    suspend fun upsertMonetizationState(
        uid: String,
        balance: Long,
        accountType: AccountType,
    ): Result<Unit>

    /**
     * Unlike the other observers, this one emits a non-null value.
     */
    fun observeBalance(uid: String): Flow<Long>

    suspend fun addBalance(
        uid: String,
        amount: Long,
        source: String,
    ): Result<Unit>

    fun observeSettings(uid: String): Flow<SettingsData?>

    suspend fun updateSettings(
        uid: String,
        language: String?,
        soundEnabled: Boolean?,
        displayName: String?,
    ): Result<Unit>

    fun observeUserProfile(uid: String): Flow<UserProfile?>

    suspend fun syncFromCloud(uid: String): Result<Unit>

    /**
     * Returns Unit instead of Result, so it reports no failure value to the caller.
     */
    suspend fun clearLocalData(uid: String)

    suspend fun processOfflineSyncQueue(uid: String): Result<Unit>
}
