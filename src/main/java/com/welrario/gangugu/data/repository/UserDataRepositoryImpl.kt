/*
 * Keeps each user's profile, wallet, settings, store, performance, match history and favorites
 * both in local DAOs and in the Firestore document users/{uid}. The observe methods read only the
 * local DAOs and map their entities to domain models as flows. syncFromCloud copies the whole
 * cloud document into the local tables, while each write method changes the local row first and
 * then merges the same values into the cloud document. Every suspend write runs on Dispatchers.IO
 * and turns any exception into Result.failure, so a local change can stay in place when the later
 * cloud write throws. saveMatchResult does the most work: it checks for duplicates, updates stats
 * and streaks, and writes history both locally and in the cloud.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.dao.FavoriteGroupDao
import com.welrario.gangugu.data.dao.MatchHistoryDao
import com.welrario.gangugu.data.dao.UserPerformanceDao
import com.welrario.gangugu.data.dao.UserProfileDao
import com.welrario.gangugu.data.dao.UserSettingsDao
import com.welrario.gangugu.data.dao.UserStoreDao
import com.welrario.gangugu.data.dao.UserWalletDao
import com.welrario.gangugu.data.entity.FavoriteGroupEntity
import com.welrario.gangugu.data.entity.MatchHistoryEntity
import com.welrario.gangugu.data.entity.UserPerformanceEntity
import com.welrario.gangugu.data.entity.UserProfileEntity
import com.welrario.gangugu.data.entity.UserSettingsEntity
import com.welrario.gangugu.data.entity.UserStoreEntity
import com.welrario.gangugu.data.entity.UserWalletEntity
import com.welrario.gangugu.data.model.UserDocument
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.model.UserProfile
import com.welrario.gangugu.domain.repository.FavoriteGroupItem
import com.welrario.gangugu.domain.repository.MatchHistoryItem
import com.welrario.gangugu.domain.repository.MatchResultData
import com.welrario.gangugu.domain.repository.PerformanceData
import com.welrario.gangugu.domain.repository.SettingsData
import com.welrario.gangugu.domain.repository.StoreData
import com.welrario.gangugu.domain.repository.StoreUpdate
import com.welrario.gangugu.domain.repository.UserDataRepository
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Single instance shared by all users of the repository; the internal DAOs and userRef can be
 * reached from elsewhere in the module.
 */
@Singleton
class UserDataRepositoryImpl @Inject constructor(
    internal val userProfileDao: UserProfileDao,
    internal val userWalletDao: UserWalletDao,
    private val userSettingsDao: UserSettingsDao,
    private val userStoreDao: UserStoreDao,
    private val userPerformanceDao: UserPerformanceDao,
    private val matchHistoryDao: MatchHistoryDao,
    internal val favoriteGroupDao: FavoriteGroupDao,
    private val firestore: FirebaseFirestore
) : UserDataRepository {

    /**
     * Evaluated on every access; every cloud read and write in this class addresses the document
     * named by the uid inside this collection.
     */
    internal val userRef: CollectionReference get() = firestore.collection("users")

    // ─── OBSERVE FLOWS ───

    override fun observeUserProfile(uid: String): Flow<UserProfile?> {
        // combine emits only after both flows have emitted once, then again whenever either
        // changes; a null profile gives null whatever the wallet holds, and a missing wallet row
        // gives a balance of 0.
        return combine(
            userProfileDao.observeByUid(uid),
            userWalletDao.observeByUid(uid)
        ) { profile, wallet ->
            profile?.let {
                // Any stored account type other than exactly GOLD, for example "gold" or "FREE",
                // maps to AccountType.FREE.
                UserProfile(
                    uid = it.uid,
                    displayName = it.displayName,
                    email = it.email,
                    accountType = if (it.accountType == "GOLD") AccountType.GOLD else AccountType.FREE,
                    wallet = wallet?.balance ?: 0L
                )
            }
        }
    }

    override fun observeBalance(uid: String): Flow<Long> {
        // A missing wallet row and an empty wallet both read as 0.
        return userWalletDao.observeByUid(uid).map { it?.balance ?: 0L }
    }

    override fun observePerformance(uid: String): Flow<PerformanceData?> {
        // Emits null until syncFromCloud or saveMatchResult has created a performance row for this
        // uid.
        return userPerformanceDao.observeByUid(uid).map { perf ->
            perf?.let {
                PerformanceData(
                    totalMatches = it.totalMatches,
                    wins = it.wins,
                    losses = it.losses,
                    bestStreak = it.bestStreak,
                    bestWinMoves = it.bestWinMoves,
                    bestWinRemainingMoves = it.bestWinRemainingMoves,
                    currentStreak = it.currentStreak,
                    worldRank = it.worldRank,
                    botEasyMatches = it.botEasyMatches,
                    botEasyWins = it.botEasyWins,
                    botNormalMatches = it.botNormalMatches,
                    botNormalWins = it.botNormalWins,
                    botHardMatches = it.botHardMatches,
                    botHardWins = it.botHardWins
                )
            }
        }
    }

    override fun observeMatchHistory(uid: String, limit: Int): Flow<List<MatchHistoryItem>> {
        // Each entity maps positionally into MatchHistoryItem, so the argument order must match
        // that constructor; the row limit is applied by the DAO query.
        return matchHistoryDao.getRecentByUserId(uid, limit).map { entities ->
            entities.map { e ->
                MatchHistoryItem(e.matchId, e.type, e.result, e.moves, e.coinsChange, e.timestamp, e.opponent)
            }
        }
    }

    override fun observeFavoriteGroups(uid: String): Flow<List<FavoriteGroupItem>> {
        // Positional mapping again: id, roomName, players, gridSize, lastPlayed.
        return favoriteGroupDao.getByUserId(uid).map { entities ->
            entities.map { e ->
                FavoriteGroupItem(e.id, e.roomName, e.players, e.gridSize, e.lastPlayed)
            }
        }
    }

    override fun observeStore(uid: String): Flow<StoreData?> {
        return userStoreDao.observeByUid(uid).map { s ->
            s?.let {
                // Field-by-field copy; a new store column also has to be added in syncFromCloud,
                // in updateStore's merge and cloud map, and in createDefaultStore.
                StoreData(
                    themesOwned = it.themesOwned,
                    themeApplied = it.themeApplied,
                    gridOwned = it.gridOwned,
                    gridApplied = it.gridApplied,
                    seeBotGrid = it.seeBotGrid,
                    manualGrid = it.manualGrid,
                    increaseGrid = it.increaseGrid,
                    quickOnline = it.quickOnline,
                    multiplayerOnline = it.multiplayerOnline,
                    consumableAi = it.consumableAi,
                    consumableEt = it.consumableEt,
                    consumableSpy = it.consumableSpy
                )
            }
        }
    }

    override fun observeSettings(uid: String): Flow<SettingsData?> {
        return userSettingsDao.observeByUid(uid).map { s ->
            s?.let {
                // Only language and sound are exposed; the display name lives in the profile, not
                // in settings.
                SettingsData(
                    language = it.language,
                    soundEnabled = it.soundEnabled
                )
            }
        }
    }

    // ─── READ/WRITE ───

    override suspend fun syncFromCloud(uid: String): Result<Unit> = withContext(Dispatchers.IO) {
        // No transaction spans the upserts below, so an exception partway through leaves the
        // tables already written updated and the rest unchanged.
        try {
            // await suspends until the Firestore get task finishes; a task failure is thrown here
            // and caught below.
            val doc = userRef.document(uid).get().await()
            // A missing cloud document counts as success and leaves every local table as it was.
            if (!doc.exists()) return@withContext Result.success(Unit)

            // Display name falls back to the email, then to Player_ plus the first four uid
            // characters (uid abcd1234 with blank name and email gives Player_abcd); a blank email
            // is stored as null. quickOnline is always stored as true and currentStreak as 0,
            // whatever the cloud holds.
            val user = UserDocument.fromSnapshot(doc)

            // Profile
            userProfileDao.upsert(
                UserProfileEntity(
                    uid = uid,
                    displayName = user.displayName.ifBlank { user.email.ifBlank { "Player_${uid.take(4)}" } },
                    email = user.email.ifBlank { null },
                    accountType = user.accountType
                )
            )

            // Wallet
            userWalletDao.upsert(
                UserWalletEntity(uid = uid, balance = user.wallet)
            )

            // Settings
            userSettingsDao.upsert(
                UserSettingsEntity(
                    uid = uid,
                    language = user.settings.language,
                    soundEnabled = user.settings.soundEnabled
                )
            )

            // Store
            userStoreDao.upsert(
                UserStoreEntity(
                    uid = uid,
                    themesOwned = user.store.themeOwned,
                    themeApplied = user.store.themeApplied,
                    gridOwned = user.store.gridOwned,
                    gridApplied = user.store.gridApplied,
                    seeBotGrid = user.store.featuresActivated.seeBotGrid,
                    manualGrid = user.store.featuresActivated.manualGrid,
                    increaseGrid = user.store.featuresActivated.increaseGrid,
                    quickOnline = true,
                    multiplayerOnline = user.store.featuresActivated.multiplayerOnline,
                    consumableAi = user.store.consumables.ai,
                    consumableEt = user.store.consumables.et,
                    consumableSpy = user.store.consumables.spy
                )
            )

            // Performance
            userPerformanceDao.upsert(
                UserPerformanceEntity(
                    uid = uid,
                    totalMatches = user.performance.totalMatches,
                    wins = user.performance.wins,
                    losses = user.performance.losses,
                    bestStreak = user.performance.bestStreak,
                    bestWinMoves = user.performance.bestWinSmallestMoves,
                    bestWinRemainingMoves = user.performance.bestWinRemainingMoves,
                    currentStreak = 0,
                    botEasyMatches = user.performance.botEasyMatches,
                    botEasyWins = user.performance.botEasyWins,
                    botNormalMatches = user.performance.botNormalMatches,
                    botNormalWins = user.performance.botNormalWins,
                    botHardMatches = user.performance.botHardMatches,
                    botHardWins = user.performance.botHardWins,
                    worldRank = user.performance.worldRank
                )
            )

            // Favorites
            val favEntities = user.favorites.mapIndexed { index, f ->
                val id = f.id.ifBlank { "${uid}_fav_${index}_${f.roomName.hashCode()}" }
                // A blank id becomes uid_fav_index_roomName.hashCode(), e.g. uid u1, index 2 and
                // room Den give u1_fav_2_ followed by that hash. The same position and name yield
                // the same id, so repeated syncs overwrite the row instead of adding one. A
                // non-positive gridSize becomes 5, and a non-positive lastPlayed becomes the
                // current time.
                FavoriteGroupEntity(
                    id = id,
                    userId = uid,
                    roomName = f.roomName,
                    players = f.players,
                    gridSize = f.gridSize.takeIf { it > 0 } ?: 5,
                    lastPlayed = f.lastPlayed.takeIf { it > 0 } ?: System.currentTimeMillis()
                )
            }
            // Rows are only upserted; nothing in this method removes local favorites that are
            // absent from the cloud list.
            favoriteGroupDao.upsertAll(favEntities)

            // Reached only when every local upsert has finished.
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateAccountType(uid: String, accountType: AccountType): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // Requires an existing local profile; without one, neither the local nor the cloud
                // account type is written.
                val profile = userProfileDao.getByUid(uid) ?: return@withContext Result.failure(
                    IllegalStateException("No profile")
                )
                // Uses the same two strings that observeUserProfile compares against.
                val typeStr = if (accountType == AccountType.GOLD) "GOLD" else "FREE"

                // Local first, cloud second: if the cloud write throws, the local type is already
                // changed and the result is a failure.
                userProfileDao.upsert(profile.copy(accountType = typeStr))
                // The merge writes only the accountType key and leaves the other fields of the
                // document as they are.
                userRef.document(uid).set(
                    mapOf("accountType" to typeStr),
                    SetOptions.merge()
                ).await()

                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    override suspend fun addBalance(uid: String, amount: Long, source: String): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // The new total is built from the local balance only; the cloud balance is never
                // read here.
                val current = userWalletDao.getByUid(uid)?.balance ?: 0L
                // Clamped at zero: current 30 with amount -50 gives 0, and current 30 with amount
                // 20 gives 50.
                val newBalance = (current + amount).coerceAtLeast(0L)

                userWalletDao.upsert(UserWalletEntity(uid, newBalance))
                // Writes the absolute balance, not an increment, so the cloud takes on whatever
                // the local total is.
                userRef.document(uid).set(
                    mapOf("wallet" to newBalance),
                    SetOptions.merge()
                ).await()

                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    override suspend fun upsertMonetizationState(
        uid: String,
        balance: Long,
        accountType: AccountType
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Creates a placeholder profile when none exists, so this call works before any sync
            // has run.
            val existingProfile = userProfileDao.getByUid(uid) ?: UserProfileEntity(
                uid = uid,
                displayName = "Player_${uid.take(4)}",
                email = null,
                accountType = accountType.name
            )
            // accountType.name gives GOLD or FREE, the strings read back by observeUserProfile.
            userProfileDao.upsert(existingProfile.copy(accountType = accountType.name))
            // A negative balance is stored as 0, and the cloud write below sends the same clamped
            // value.
            userWalletDao.upsert(UserWalletEntity(uid = uid, balance = balance.coerceAtLeast(0L)))

            userRef.document(uid).set(
                mapOf(
                    "wallet" to balance.coerceAtLeast(0L),
                    "accountType" to accountType.name
                ),
                SetOptions.merge()
            ).await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateSettings(
        uid: String,
        language: String?,
        soundEnabled: Boolean?,
        displayName: String?
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // settings is a var so that a language change feeds into the sound change; with both
            // arguments set, the second upsert keeps the new language.
            var settings = userSettingsDao.getByUid(uid)
            val profile = userProfileDao.getByUid(uid)

            val cloudMap = mutableMapOf<String, Any>()
            // set(merge) takes keys literally, so the settings go in as a nested map, which merge
            // combines field by field with the stored settings{} that syncFromCloud reads.
            val cloudSettings = mutableMapOf<String, Any>()

            if (language != null) {
                // A missing settings row starts from language en with sound on.
                settings = (settings ?: UserSettingsEntity(uid, "en", true)).copy(language = language)
                userSettingsDao.upsert(settings)
                cloudSettings["language"] = language
            }
            if (soundEnabled != null) {
                // Example: no row, language fr and sound false give a first upsert of (fr, true)
                // and then (fr, false).
                userSettingsDao.upsert((settings ?: UserSettingsEntity(uid, "en", true)).copy(soundEnabled = soundEnabled))
                cloudSettings["soundEnabled"] = soundEnabled
            }
            if (cloudSettings.isNotEmpty()) {
                cloudMap["settings"] = cloudSettings
            }
            // displayName is ignored when there is no local profile, both locally and in the
            // cloud.
            if (displayName != null && profile != null) {
                userProfileDao.upsert(profile.copy(displayName = displayName))
                cloudMap["displayName"] = displayName
            }

            // With nothing changed, no cloud write happens; all-null arguments return success
            // after only the two local reads.
            if (cloudMap.isNotEmpty()) {
                userRef.document(uid).set(cloudMap, SetOptions.merge()).await()
            }

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateStore(uid: String, update: StoreUpdate): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // A missing store row starts from the defaults in createDefaultStore.
                val store = userStoreDao.getByUid(uid) ?: createDefaultStore(uid)
                // Each null field in the update keeps the current value; only the fields that are
                // given change.
                val updated = store.copy(
                    themesOwned = update.themesOwned ?: store.themesOwned,
                    themeApplied = update.themeApplied ?: store.themeApplied,
                    gridOwned = update.gridOwned ?: store.gridOwned,
                    gridApplied = update.gridApplied ?: store.gridApplied,
                    seeBotGrid = update.seeBotGrid ?: store.seeBotGrid,
                    manualGrid = update.manualGrid ?: store.manualGrid,
                    increaseGrid = update.increaseGrid ?: store.increaseGrid,
                    quickOnline = update.quickOnline ?: store.quickOnline,
                    multiplayerOnline = update.multiplayerOnline ?: store.multiplayerOnline,
                    consumableAi = update.consumableAi ?: store.consumableAi,
                    consumableEt = update.consumableEt ?: store.consumableEt,
                    consumableSpy = update.consumableSpy ?: store.consumableSpy
                )

                userStoreDao.upsert(updated)

                // The whole store block is sent, built from the merged local state, so the cloud
                // also gets local values for fields the update did not touch. Cloud keys differ
                // from the entity names, e.g. themeOwned rather than themesOwned. quickOnline is
                // sent here, but syncFromCloud forces it to true locally.
                val cloudMap = mapOf(
                    "store" to mapOf(
                        "themeOwned" to updated.themesOwned,
                        "themeApplied" to updated.themeApplied,
                        "gridOwned" to updated.gridOwned,
                        "gridApplied" to updated.gridApplied,
                        "featuresActivated" to mapOf(
                            "seeBotGrid" to updated.seeBotGrid,
                            "manualGrid" to updated.manualGrid,
                            "increaseGrid" to updated.increaseGrid,
                            "quickOnline" to updated.quickOnline,
                            "multiplayerOnline" to updated.multiplayerOnline
                        ),
                        "consumables" to mapOf(
                            "ai" to updated.consumableAi,
                            "et" to updated.consumableEt,
                            "spy" to updated.consumableSpy
                        )
                    )
                )

                // Local state is already saved, so a failure here leaves the local store ahead of
                // the cloud.
                userRef.document(uid).set(cloudMap, SetOptions.merge()).await()
                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    override suspend fun saveMatchResult(uid: String, data: MatchResultData): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // A missing performance row starts with every counter at zero.
                val existing = userPerformanceDao.getByUid(uid) ?: createDefaultPerformance(uid)
                val currentWallet = userWalletDao.getByUid(uid)?.balance ?: 0L
                // resolvedBalance, when given, replaces the computed total: current 100 with
                // coinsChange -30 gives 70, while a resolvedBalance of 250 gives 250. Either way
                // the result is clamped at 0.
                val newWallet = (data.resolvedBalance ?: (currentWallet + data.coinsChange)).coerceAtLeast(0L)
                val now = System.currentTimeMillis()

                // Up to 5000 local history rows are read once and reused for both the duplicate
                // check and the streak recomputation.
                val recentForDupCheck = matchHistoryDao.getRecentByUserIdSync(uid, 5000)

                // Prevent double-apply of the same match payload: only the wallet is synced then.
                val isDuplicate = recentForDupCheck.any { h ->
                    h.type == data.type &&
                        h.result == data.result &&
                        h.moves == data.moves &&
                        h.coinsChange == data.coinsChange &&
                        h.opponent == data.opponent &&
                        abs(h.timestamp - now) <= 15_000L
                }
                // A duplicate has the same type, result, moves, coinsChange and opponent within 15
                // seconds of now; matchId is not compared. It only sets the wallet to
                // resolvedBalance or the current balance, and stats and history stay untouched.
                if (isDuplicate) {
                    val syncedWallet = (data.resolvedBalance ?: currentWallet).coerceAtLeast(0L)
                    userWalletDao.upsert(UserWalletEntity(uid, syncedWallet))
                    userRef.document(uid).set(
                        mapOf("wallet" to syncedWallet),
                        SetOptions.merge()
                    ).await()
                    return@withContext Result.success(Unit)
                }

                // The wallet is saved before performance and history, so a later exception leaves
                // the new balance in place.
                userWalletDao.upsert(UserWalletEntity(uid, newWallet))

                // Results other than WIN or LOSS raise only totalMatches.
                val won = data.result == "WIN"
                val newWins = existing.wins + if (won) 1 else 0
                val newLosses = existing.losses + if (data.result == "LOSS") 1 else 0
                // 0 means no win has been recorded yet. Example: best 12 and a win in 9 moves
                // gives 9; a win in 15 keeps 12.
                val newBestSmallest = if (won && (existing.bestWinMoves == 0 || data.moves < existing.bestWinMoves)) {
                    data.moves
                } else {
                    existing.bestWinMoves
                }
                // Board size defaults to 25 cells when missing or non-positive. Example: 25 cells
                // and 9 moves leave 16, which replaces a stored best only if it is larger.
                val cellCount = data.boardCellCount?.takeIf { it > 0 } ?: 25
                val possibleBestRemaining = (cellCount - data.moves).coerceAtLeast(0)
                val newBestRemaining = if (won && possibleBestRemaining > existing.bestWinRemainingMoves) {
                    possibleBestRemaining
                } else {
                    existing.bestWinRemainingMoves
                }

                // Past entries plus this match, stamped with now, in ascending time order for both
                // streak helpers.
                val historyAsc = (recentForDupCheck.map { h ->
                    HistoryStreakEntry(h.type, h.result, h.timestamp)
                } + HistoryStreakEntry(data.type, data.result, now)).sortedBy { it.timestamp }
                // Stored best is kept when the recomputed best is lower, since history is capped
                // at the 5000 rows read above.
                val newBestStreak = maxOf(existing.bestStreak, computeBestSimilarWinStreak(historyAsc))
                // Counts only this match's type. Example: BOT history W, W, L, W followed by a new
                // BOT W gives 2.
                val newCurrentStreak = computeCurrentSimilarWinStreak(historyAsc, data.type)

                // Difficulty is compared case-insensitively; a non-BOT match or any other
                // difficulty leaves all six bot counters unchanged.
                val bd = data.botDifficulty?.lowercase()
                val isBot = data.type == "BOT"

                val newBotEasyMatches = if (isBot && bd == "easy") existing.botEasyMatches + 1 else existing.botEasyMatches
                val newBotEasyWins = if (isBot && bd == "easy" && won) existing.botEasyWins + 1 else existing.botEasyWins
                val newBotNormalMatches = if (isBot && bd == "normal") existing.botNormalMatches + 1 else existing.botNormalMatches
                val newBotNormalWins = if (isBot && bd == "normal" && won) existing.botNormalWins + 1 else existing.botNormalWins
                val newBotHardMatches = if (isBot && bd == "hard") existing.botHardMatches + 1 else existing.botHardMatches
                val newBotHardWins = if (isBot && bd == "hard" && won) existing.botHardWins + 1 else existing.botHardWins

                // The full row is rebuilt; worldRank is carried over unchanged.
                userPerformanceDao.upsert(
                    UserPerformanceEntity(
                        uid = uid,
                        totalMatches = existing.totalMatches + 1,
                        wins = newWins,
                        losses = newLosses,
                        bestStreak = newBestStreak,
                        bestWinMoves = newBestSmallest,
                        bestWinRemainingMoves = newBestRemaining,
                        currentStreak = newCurrentStreak,
                        botEasyMatches = newBotEasyMatches,
                        botEasyWins = newBotEasyWins,
                        botNormalMatches = newBotNormalMatches,
                        botNormalWins = newBotNormalWins,
                        botHardMatches = newBotHardMatches,
                        botHardWins = newBotHardWins,
                        worldRank = existing.worldRank
                    )
                )

                // The history row is inserted after the duplicate check, so an identical payload
                // arriving within 15 seconds is caught by it.
                matchHistoryDao.insert(
                    MatchHistoryEntity(
                        matchId = data.matchId,
                        userId = uid,
                        type = data.type,
                        result = data.result,
                        moves = data.moves,
                        coinsChange = data.coinsChange,
                        timestamp = now,
                        opponent = data.opponent
                    )
                )

                // winRate is an integer percent, truncated: 7 wins in 9 matches gives 77.
                // currentStreak is kept only locally and is not sent.
                val cloudPerf = mapOf(
                    "totalMatches" to existing.totalMatches + 1,
                    "wins" to newWins,
                    "losses" to newLosses,
                    "bestStreak" to newBestStreak,
                    "bestWinSmallestMoves" to newBestSmallest,
                    "bestWinRemainingMoves" to newBestRemaining,
                    "winRate" to if (existing.totalMatches + 1 > 0) (newWins * 100 / (existing.totalMatches + 1)) else 0,
                    "worldRank" to existing.worldRank,
                    "botEasyMatches" to newBotEasyMatches,
                    "botEasyWins" to newBotEasyWins,
                    "botNormalMatches" to newBotNormalMatches,
                    "botNormalWins" to newBotNormalWins,
                    "botHardMatches" to newBotHardMatches,
                    "botHardWins" to newBotHardWins
                )

                // Wallet and performance go out in one set call, so they change together in the
                // cloud.
                userRef.document(uid).set(
                    mapOf("wallet" to newWallet, "performance" to cloudPerf),
                    SetOptions.merge()
                ).await()

                // Keyed by matchId and written without merge, so a second write with the same id
                // replaces the document. It uses the server's timestamp rather than the local now,
                // and the opponent is not sent.
                userRef.document(uid).collection("match_history").document(data.matchId).set(
                    mapOf(
                        "type" to data.type,
                        "result" to data.result,
                        "moves" to data.moves,
                        "coinsChange" to data.coinsChange,
                        "timestamp" to FieldValue.serverTimestamp()
                    )
                ).await()

                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    /**
     * Unlike syncFromCloud, no gridSize or lastPlayed defaults are applied here; the values are
     * stored as given.
     */
    override suspend fun addFavoriteGroup(uid: String, group: FavoriteGroupItem): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                favoriteGroupDao.upsert(
                    FavoriteGroupEntity(
                        id = group.id,
                        userId = uid,
                        roomName = group.roomName,
                        players = group.players,
                        gridSize = group.gridSize,
                        lastPlayed = group.lastPlayed
                    )
                )

                // The full local favorites list is rebuilt after the upsert; under merge an array
                // value replaces the cloud array whole, so the cloud ends up matching the local
                // list.
                val allFavs = favoriteGroupDao.getByUserIdSync(uid).map {
                    mapOf(
                        "id" to it.id,
                        "roomName" to it.roomName,
                        "players" to it.players,
                        "gridSize" to it.gridSize,
                        "lastPlayed" to it.lastPlayed
                    )
                }

                userRef.document(uid).set(
                    mapOf("favorites" to allFavs),
                    SetOptions.merge()
                ).await()

                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    override suspend fun removeFavoriteGroup(uid: String, groupId: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // Delete, then re-read; if no row matched, the unchanged list is still written to
                // the cloud.
                favoriteGroupDao.delete(uid, groupId)

                val allFavs = favoriteGroupDao.getByUserIdSync(uid).map {
                    mapOf(
                        "id" to it.id,
                        "roomName" to it.roomName,
                        "players" to it.players,
                        "gridSize" to it.gridSize,
                        "lastPlayed" to it.lastPlayed
                    )
                }

                userRef.document(uid).set(
                    mapOf("favorites" to allFavs),
                    SetOptions.merge()
                ).await()

                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    override suspend fun clearLocalData(uid: String) {
        withContext(Dispatchers.IO) {
            // Only the profile row is deleted, which makes observeUserProfile emit null; the other
            // tables keyed by this uid are left as they are.
            userProfileDao.deleteByUid(uid)
        }
    }

    override suspend fun processOfflineSyncQueue(uid: String): Result<Unit> {
        // Nothing is queued; always succeeds.
        return Result.success(Unit)
    }

    private fun createDefaultStore(uid: String): UserStoreEntity {
        // Starting state used by updateStore when the user has no store row yet.
        return UserStoreEntity(
            uid = uid,
            themesOwned = listOf("Neon Cosmic"),
            themeApplied = "Neon Cosmic",
            gridOwned = listOf("Default"),
            gridApplied = "Default",
            seeBotGrid = false,
            manualGrid = false,
            increaseGrid = false,
            quickOnline = true,
            multiplayerOnline = false,
            consumableAi = 0,
            consumableEt = 0,
            consumableSpy = 0
        )
    }

    private fun createDefaultPerformance(uid: String): UserPerformanceEntity {
        // Fifteen positional arguments: uid, then zero for every counter in constructor order.
        return UserPerformanceEntity(uid, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    }

    /**
     * Only the fields the streak helpers need, taken from both stored history and the new match.
     */
    internal data class HistoryStreakEntry(
        val type: String,
        val result: String,
        val timestamp: Long
    )

    private fun computeBestSimilarWinStreak(entries: List<HistoryStreakEntry>): Int {
        /**
         * Runs are counted separately per match type, so a loss of one type does not break a win
         * run of another. Example: BOT W, X L, BOT W gives a BOT run of 2.
         */
        val grouped = entries.groupBy { it.type }
        var best = 0
        grouped.values.forEach { list ->
            var run = 0
            var groupBest = 0
            // Sorting again inside each group keeps the result independent of the order in which
            // the caller passes the entries.
            list.sortedBy { it.timestamp }.forEach { h ->
                if (h.result == "WIN") {
                    run += 1
                    if (run > groupBest) groupBest = run
                } else {
                    run = 0
                }
            }
            if (groupBest > best) best = groupBest
        }
        return best
    }

    private fun computeCurrentSimilarWinStreak(entries: List<HistoryStreakEntry>, type: String): Int {
        var run = 0
        // The value returned is the trailing run of wins: a list ending in any non-WIN result
        // gives 0, and an empty list also gives 0.
        entries.filter { it.type == type }.sortedBy { it.timestamp }.forEach { h ->
            run = if (h.result == "WIN") run + 1 else 0
        }
        return run
    }
}
