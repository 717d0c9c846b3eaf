/*
 * Converts a user's Firestore record between raw field maps and typed Kotlin values, and builds
 * the starting record for a new account. fromSnapshot reads the snapshot's map leniently. Any
 * field that is absent or has another type falls back to a default, so a partial document still
 * produces a complete UserDocument. toUserProfile narrows that result to the domain UserProfile.
 * initialForNewUser builds the map for a new account; it covers every top-level field fromSnapshot
 * reads. The nested data classes mirror the nested maps. Their constructor defaults equal
 * fromSnapshot's fallbacks, so a missing document reads as UserDocument().
 */
package com.welrario.gangugu.data.model

import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.model.UserProfile
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.SetOptions

/**
 * Firestore `users/{uid}` document schema.
 */
data class UserDocument(
    val displayName: String = "",
    val email: String = "",
    val accountType: String = "FREE", // "FREE" | "GOLD"
    val wallet: Long = 0L,
    val signupReward: SignupReward = SignupReward(),
    val settings: Settings = Settings(),
    val store: Store = Store(),
    val favorites: List<FavoriteGroup> = emptyList(),
    val performance: Performance = Performance(),
    val createdAt: Timestamp? = null
) {

    /**
     * Defaults to pending false and claimed true, so a document without this map reads as a
     * settled bonus rather than an owed one. fromSnapshot turns a blank clientRequestId into null.
     */
    data class SignupReward(
        val amount: Long = SIGNUP_REWARD_COINS,
        val pending: Boolean = false,
        val claimed: Boolean = true,
        val clientRequestId: String? = null
    )

    /**
     * Used as a whole when the settings map is missing, and field by field when a single key is
     * missing.
     */
    data class Settings(
        val language: String = "en",
        val soundEnabled: Boolean = true
    )

    /**
     * Ownership lists and applied names are stored separately. Nothing here checks that the
     * applied theme or grid appears in its owned list. By default each list holds exactly the item
     * that is applied.
     */
    data class Store(
        val themeOwned: List<String> = listOf("Neon Cosmic"),
        val themeApplied: String = "Neon Cosmic",
        val gridOwned: List<String> = listOf("Default"),
        val gridApplied: String = "Default",
        val featuresActivated: FeaturesActivated = FeaturesActivated(),
        /** Consumable pack quantities. */
        val consumables: Consumables = Consumables()
    ) {
        /**
         * Every flag is off in the constructor, in fromSnapshot's fallbacks and in the new-user
         * payload.
         */
        data class FeaturesActivated(
            val seeBotGrid: Boolean = false,
            val manualGrid: Boolean = false,
            val increaseGrid: Boolean = false,
            val quickOnline: Boolean = false,
            val multiplayerOnline: Boolean = false
        )

        /** Consumable quantities. */
        data class Consumables(
            val ai: Int = 0,
            val et: Int = 0,
            val spy: Int = 0
        )
    }

    /**
     * When read, lastPlayed accepts a Firestore Timestamp first, converted to epoch millis, then a
     * plain number, and otherwise 0. gridSize falls back to 5.
     */
    data class FavoriteGroup(
        val id: String = "",
        val roomName: String = "",
        val players: List<String> = emptyList(),
        val gridSize: Int = 5,
        /** The room's `statistics` map as stored with the favorite. */
        val statistics: Map<String, Any?> = emptyMap(),
        /** Epoch-millis of the last match. */
        val lastPlayed: Long = 0L
    )

    /**
     * All counters default to 0. If bestWinRemainingMoves is not stored, fromSnapshot computes 25
     * minus bestWinSmallestMoves, clamped at 0. It does this only when the smallest move count is
     * positive: 18 gives 7, 30 gives 0, and 0 or absent gives 0.
     */
    data class Performance(
        val winRate: Int = 0,
        val totalMatches: Int = 0,
        val wins: Int = 0,
        val losses: Int = 0,
        val bestStreak: Int = 0,
        val bestWinSmallestMoves: Int = 0,
        /** Spare moves left on the user's best winning grid. */
        val bestWinRemainingMoves: Int = 0,
        val worldRank: Int = 0,

        // Per-bot-difficulty match stats.
        val botEasyMatches: Int = 0,
        val botEasyWins: Int = 0,
        val botNormalMatches: Int = 0,
        val botNormalWins: Int = 0,
        val botHardMatches: Int = 0,
        val botHardWins: Int = 0
    )

    /**
     * Derives a profile whose display name is never blank as long as uid is non-empty. A blank
     * email becomes null.
     */
    fun toUserProfile(uid: String): UserProfile {
        /**
         * The match is exact and case-sensitive, so "gold", a blank value or any unknown string
         * maps to FREE.
         */
        val type = if (accountType == "GOLD") AccountType.GOLD else AccountType.FREE
        /**
         * The fallback chain is displayName, then email, then a name built from the uid.
         */
        val displayFallback = if (displayName.isBlank()) {
            // With a blank name and a blank email, uid "abc123xyz" gives "Player_abc1". A uid
            // shorter than four characters is used whole.
            email.ifBlank { "Player_${uid.take(4)}" }
        } else displayName
        /**
         * Only these five fields reach the domain model. Wallet is copied as stored, with no
         * pending signup reward added.
         */
        return UserProfile(
            uid = uid,
            displayName = displayFallback,
            email = email.ifBlank { null },
            accountType = type,
            wallet = wallet
        )
    }

    /**
     * The reader and the writer share these constants, so the fallback and initial values stay
     * aligned.
     */
    companion object {
        /**
         * Name of the top-level collection that holds one document per user.
         */
        const val COLLECTION = "users"
        /**
         * Used in three places: the SignupReward default, fromSnapshot's fallback for amount, and
         * the amount in the new-user payload. initialForNewUser writes baseWallet unchanged and
         * does not add this bonus.
         */
        const val SIGNUP_REWARD_COINS = 1200L
        /**
         * Used with a set call, this writes only the supplied fields and keeps the document's
         * other fields.
         */
        val MERGE_OPTIONS: SetOptions = SetOptions.merge()

        /**
         * Each value is read with a safe cast, so a wrong type counts the same as a missing key.
         * Numeric fields are read through Number, so stored integers and doubles are both
         * accepted. Doubles are truncated, so a wallet stored as 150.9 reads as 150.
         */
        fun fromSnapshot(snapshot: DocumentSnapshot): UserDocument {
            // data is null when the document does not exist. An empty map then sends every field
            // to its default, and the result equals UserDocument().
            val data = snapshot.data ?: emptyMap()
            // Each nested section falls back to an empty map, so the lookups below return null and
            // take their own defaults. This holds even when the parent map is missing.
            val reward = data["signupReward"] as? Map<String, Any?> ?: emptyMap()
            val settings = data["settings"] as? Map<String, Any?> ?: emptyMap()
            val store = data["store"] as? Map<String, Any?> ?: emptyMap()
            // featuresActivated and consumables sit inside store, so they are looked up in the
            // store map, not at the top level.
            val featuresActivated = store["featuresActivated"] as? Map<String, Any?> ?: emptyMap()
            val consumables = store["consumables"] as? Map<String, Any?> ?: emptyMap()
            // A value that is not a list yields no favorites. Each entry is then mapped field by
            // field with per-field defaults.
            val favoritesRaw = data["favorites"] as? List<Map<String, Any?>> ?: emptyList()
            // The performance counters below also depend on this map for the derived
            // bestWinRemainingMoves.
            val perf = data["performance"] as? Map<String, Any?> ?: emptyMap()

            // createdAt is read only as a Firestore Timestamp. Any other stored type gives null.
            return UserDocument(
                displayName = data["displayName"] as? String ?: "",
                email = data["email"] as? String ?: "",
                accountType = data["accountType"] as? String ?: "FREE",
                wallet = (data["wallet"] as? Number)?.toLong() ?: 0L,
                signupReward = SignupReward(
                    amount = (reward["amount"] as? Number)?.toLong() ?: SIGNUP_REWARD_COINS,
                    pending = reward["pending"] as? Boolean ?: false,
                    claimed = reward["claimed"] as? Boolean ?: true,
                    clientRequestId = (reward["clientRequestId"] as? String)
                        ?.takeIf { it.isNotBlank() }
                ),
                settings = Settings(
                    language = settings["language"] as? String ?: "en",
                    soundEnabled = settings["soundEnabled"] as? Boolean ?: true
                ),
                store = Store(
                    themeOwned = store["themeOwned"] as? List<String> ?: listOf("Neon Cosmic"),
                    themeApplied = store["themeApplied"] as? String ?: "Neon Cosmic",
                    gridOwned = store["gridOwned"] as? List<String> ?: listOf("Default"),
                    gridApplied = store["gridApplied"] as? String ?: "Default",
                    featuresActivated = Store.FeaturesActivated(
                        seeBotGrid = featuresActivated["seeBotGrid"] as? Boolean ?: false,
                        manualGrid = featuresActivated["manualGrid"] as? Boolean ?: false,
                        increaseGrid = featuresActivated["increaseGrid"] as? Boolean ?: false,
                        quickOnline = featuresActivated["quickOnline"] as? Boolean ?: false,
                        multiplayerOnline = featuresActivated["multiplayerOnline"] as? Boolean ?: false
                    ),
                    consumables = Store.Consumables(
                        ai = (consumables["ai"] as? Number)?.toInt() ?: 0,
                        et = (consumables["et"] as? Number)?.toInt() ?: 0,
                        spy = (consumables["spy"] as? Number)?.toInt() ?: 0
                    )
                ),
                favorites = favoritesRaw.map { fav ->
                    FavoriteGroup(
                        id = fav["id"] as? String ?: "",
                        roomName = fav["roomName"] as? String ?: "",
                        players = fav["players"] as? List<String> ?: emptyList(),
                        gridSize = (fav["gridSize"] as? Number)?.toInt() ?: 5,
                        statistics = fav["statistics"] as? Map<String, Any?> ?: emptyMap(),
                        lastPlayed = ((fav["lastPlayed"] as? com.google.firebase.Timestamp)?.toDate()?.time)
                            ?: (fav["lastPlayed"] as? Number)?.toLong()
                            ?: 0L
                    )
                },
                performance = Performance(
                    winRate = (perf["winRate"] as? Number)?.toInt() ?: 0,
                    totalMatches = (perf["totalMatches"] as? Number)?.toInt() ?: 0,
                    wins = (perf["wins"] as? Number)?.toInt() ?: 0,
                    losses = (perf["losses"] as? Number)?.toInt() ?: 0,
                    bestStreak = (perf["bestStreak"] as? Number)?.toInt() ?: 0,
                    bestWinSmallestMoves = (perf["bestWinSmallestMoves"] as? Number)?.toInt() ?: 0,
                    // Without a stored value, derive spare moves on a 5x5 grid from bestWinSmallestMoves.
                    bestWinRemainingMoves = (perf["bestWinRemainingMoves"] as? Number)?.toInt()
                        ?: ((perf["bestWinSmallestMoves"] as? Number)?.toInt() ?: 0)
                            .takeIf { it > 0 }
                            ?.let { smallestMoves -> (5 * 5 - smallestMoves).coerceAtLeast(0) }
                        ?: 0,
                    worldRank = (perf["worldRank"] as? Number)?.toInt() ?: 0,
                    botEasyMatches = (perf["botEasyMatches"] as? Number)?.toInt() ?: 0,
                    botEasyWins = (perf["botEasyWins"] as? Number)?.toInt() ?: 0,
                    botNormalMatches = (perf["botNormalMatches"] as? Number)?.toInt() ?: 0,
                    botNormalWins = (perf["botNormalWins"] as? Number)?.toInt() ?: 0,
                    botHardMatches = (perf["botHardMatches"] as? Number)?.toInt() ?: 0,
                    botHardWins = (perf["botHardWins"] as? Number)?.toInt() ?: 0
                ),
                createdAt = data["createdAt"] as? Timestamp
            )
        }

        /** Initial document payload for a freshly registered user. */
        fun initialForNewUser(
            displayName: String,
            email: String,
            baseWallet: Long,
            // Whether the signup bonus is still pending; it is not added to the wallet here.
            signupRewardPending: Boolean = true
        ): Map<String, Any?> = mapOf(
            "displayName" to displayName,
            "email" to email,
            "accountType" to "FREE",
            "wallet" to baseWallet,
            "signupReward" to mapOf(
                "amount" to SIGNUP_REWARD_COINS,
                "pending" to signupRewardPending,
                "claimed" to !signupRewardPending,
                "createdAt" to Timestamp.now()
            ),
            "settings" to mapOf(
                "language" to "en",
                "soundEnabled" to true
            ),
            "store" to mapOf(
                "themeOwned" to listOf("Neon Cosmic"),
                "themeApplied" to "Neon Cosmic",
                "gridOwned" to listOf("Default"),
                "gridApplied" to "Default",
                "featuresActivated" to mapOf(
                    "seeBotGrid" to false,
                    "manualGrid" to false,
                    "increaseGrid" to false,
                    "quickOnline" to false,
                    "multiplayerOnline" to false
                ),
                "consumables" to mapOf(
                    "ai" to 0,
                    "et" to 0,
                    "spy" to 0
                )
            ),
            "favorites" to emptyList<String>(),
            "performance" to mapOf(
                "winRate" to 0,
                "totalMatches" to 0,
                "wins" to 0,
                "losses" to 0,
                "bestStreak" to 0,
                "bestWinSmallestMoves" to 0,
                "bestWinRemainingMoves" to 0,
                "worldRank" to 0,
                "botEasyMatches" to 0,
                "botEasyWins" to 0,
                "botNormalMatches" to 0,
                "botNormalWins" to 0,
                "botHardMatches" to 0,
                "botHardWins" to 0
            ),
            "createdAt" to Timestamp.now()
        )
    }
}
