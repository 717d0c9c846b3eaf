/*
 * Keeps per-user economy counters in a Preferences DataStore: quick and multiplayer streaks, a
 * selected bet, date-scoped daily limits, a booster that pays every third use, and a seven-day
 * login streak with rewards. Each key embeds the userKey and, where given, a difficulty, mode,
 * counter or booster name, so each user and category gets its own entry. Plain reads take one
 * snapshot with data.first(). Read-modify-write updates run inside a single edit. Match hint
 * counts live only in memory. Dates are ISO local dates from the device clock, compared as
 * strings.
 */
package com.welrario.gangugu.core.model

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal val Context.economyDataStore: DataStore<Preferences> by preferencesDataStore(name = "economy_local")

@Singleton
class EconomyLocalStore @Inject constructor(
    @ApplicationContext private val context: Context
) {

    // Keyed by match id and held only in memory, so counts are lost when the process ends or
    // clearMatchHintCounts runs.
    private val matchHintCounts = mutableMapOf<String, Int>()
    // Serializes claimDailyLoginIfEligible, so two concurrent claims cannot both see an unclaimed
    // day and both pay out.
    private val dailyLoginMutex = Mutex()
    private val store get() = context.economyDataStore

    private fun intKey(name: String) = intPreferencesKey(name)
    private fun stringKey(name: String) = stringPreferencesKey(name)
    // ISO local date text in the system default zone; stored dates are compared with it as plain
    // strings.
    fun todayString() = LocalDate.now().toString()
    fun yesterdayString() = LocalDate.now().minusDays(1).toString()

    suspend fun getQuickWinStreak(userKey: String): Int {
        val prefs = store.data.first()
        return prefs[intKey("quick_win_streak_$userKey")] ?: 0
    }

    suspend fun setQuickWinStreak(userKey: String, value: Int) {
        // Negative values are stored as 0, e.g. -3 becomes 0.
        store.edit { prefs -> prefs[intKey("quick_win_streak_$userKey")] = value.coerceAtLeast(0) }
    }

    suspend fun resetQuickWinStreak(userKey: String) {
        setQuickWinStreak(userKey, 0)
    }

    // Falls back to the streak stored without a difficulty.
    suspend fun getQuickWinStreak(userKey: String, difficultyKey: String): Int {
        // The per-difficulty key is tried first. A user with only the plain streak set reads that
        // value for every difficulty until a per-difficulty value is written.
        val prefs = store.data.first()
        return prefs[intKey("quick_win_streak_${difficultyKey}_$userKey")]
            ?: prefs[intKey("quick_win_streak_$userKey")]
            ?: 0
    }

    // Writes only the per-difficulty key, so the plain streak stays as it is for difficulties that
    // have no value of their own.
    suspend fun setQuickWinStreak(userKey: String, difficultyKey: String, value: Int) {
        store.edit { prefs ->
            prefs[intKey("quick_win_streak_${difficultyKey}_$userKey")] = value.coerceAtLeast(0)
        }
    }

    suspend fun resetQuickWinStreak(userKey: String, difficultyKey: String) {
        setQuickWinStreak(userKey, difficultyKey, 0)
    }

    // Loss streaks are kept per mode with no fallback, and a missing key reads as 0.
    suspend fun getQuickLossStreak(userKey: String, modeKey: String): Int {
        val prefs = store.data.first()
        return prefs[intKey("quick_loss_streak_${modeKey}_$userKey")] ?: 0
    }

    suspend fun setQuickLossStreak(userKey: String, modeKey: String, value: Int) {
        store.edit { prefs ->
            prefs[intKey("quick_loss_streak_${modeKey}_$userKey")] = value.coerceAtLeast(0)
        }
    }

    suspend fun resetQuickLossStreak(userKey: String, modeKey: String) {
        setQuickLossStreak(userKey, modeKey, 0)
    }

    suspend fun getMultiplayerFirstWinStreak(userKey: String): Int {
        val prefs = store.data.first()
        return prefs[intKey("multi_first_win_streak_$userKey")] ?: 0
    }

    suspend fun setMultiplayerFirstWinStreak(userKey: String, value: Int) {
        store.edit { prefs -> prefs[intKey("multi_first_win_streak_$userKey")] = value.coerceAtLeast(0) }
    }

    suspend fun resetMultiplayerFirstWinStreak(userKey: String) {
        setMultiplayerFirstWinStreak(userKey, 0)
    }

    suspend fun getMultiplayerLastLossStreak(userKey: String): Int {
        val prefs = store.data.first()
        return prefs[intKey("multi_last_loss_streak_$userKey")] ?: 0
    }

    suspend fun setMultiplayerLastLossStreak(userKey: String, value: Int) {
        store.edit { prefs -> prefs[intKey("multi_last_loss_streak_$userKey")] = value.coerceAtLeast(0) }
    }

    suspend fun resetMultiplayerLastLossStreak(userKey: String) {
        setMultiplayerLastLossStreak(userKey, 0)
    }

    suspend fun getMultiplayerLossStreak(userKey: String): Int {
        val prefs = store.data.first()
        return prefs[intKey("multi_loss_streak_$userKey")] ?: 0
    }

    suspend fun setMultiplayerLossStreak(userKey: String, value: Int) {
        store.edit { prefs -> prefs[intKey("multi_loss_streak_$userKey")] = value.coerceAtLeast(0) }
    }

    suspend fun resetMultiplayerLossStreak(userKey: String) {
        setMultiplayerLossStreak(userKey, 0)
    }

    suspend fun getSelectedMultiplayerBet(userKey: String): Int {
        val prefs = store.data.first()
        // 200 is returned until a bet is saved, and the setter stores the bet without clamping.
        return prefs[intKey("multi_bet_selected_$userKey")] ?: 200
    }

    suspend fun setSelectedMultiplayerBet(userKey: String, bet: Int) {
        store.edit { prefs -> prefs[intKey("multi_bet_selected_$userKey")] = bet }
    }

    // The stored count only counts if it was written today.
    private suspend fun currentDailyCount(userKey: String, counterName: String): Int {
        val today = todayString()
        val lastDateKey = stringKey("${counterName}_date_$userKey")
        val countKey = intKey("${counterName}_count_$userKey")
        // Reads a snapshot and reserves nothing; tryConsumeDailyCount does the check and the
        // increment together.
        return countOn(store.data.first(), lastDateKey, countKey, today)
    }

    // The count applies only when its date key equals today; otherwise, including when no date was
    // ever stored, it is 0. E.g. yesterday's date with count 4 gives 0.
    private fun countOn(
        prefs: Preferences,
        lastDateKey: Preferences.Key<String>,
        countKey: Preferences.Key<Int>,
        today: String,
    ): Int = if (prefs[lastDateKey] != today) 0 else (prefs[countKey] ?: 0)

    // Checks and increments inside one edit, so callers cannot push the count past maxPerDay. With
    // maxPerDay 3 and today's count 2, it stores 3 and returns true. At 3 it writes nothing and
    // returns false.
    suspend fun tryConsumeDailyCount(userKey: String, counterName: String, maxPerDay: Int): Boolean {
        val today = todayString()
        val lastDateKey = stringKey("${counterName}_date_$userKey")
        val countKey = intKey("${counterName}_count_$userKey")
        // Set inside the edit block and read only after edit returns. If edit throws, the
        // exception propagates.
        var consumed = false
        store.edit { prefs ->
            val current = countOn(prefs, lastDateKey, countKey, today)
            consumed = current < maxPerDay
            if (consumed) {
                prefs[lastDateKey] = today
                prefs[countKey] = current + 1
            }
        }
        return consumed
    }

    suspend fun canConsumeDailyCount(userKey: String, counterName: String, maxPerDay: Int): Boolean {
        return currentDailyCount(userKey, counterName) < maxPerDay
    }

    // Unlike tryConsumeDailyCount, it increments with no cap.
    suspend fun consumeDailyCount(userKey: String, counterName: String) {
        val today = todayString()
        val lastDateKey = stringKey("${counterName}_date_$userKey")
        val countKey = intKey("${counterName}_count_$userKey")
        // A count left from an earlier day reads as 0, so the first use on a new day stores 1,
        // not the old count plus one.
        store.edit { prefs ->
            val current = countOn(prefs, lastDateKey, countKey, today)
            prefs[lastDateKey] = today
            prefs[countKey] = current + 1
        }
    }

    suspend fun getDailyCountToday(userKey: String, counterName: String): Int {
        return currentDailyCount(userKey, counterName)
    }

    suspend fun wasSignupRewardHintShown(userKey: String): Boolean {
        val prefs = store.data.first()
        // The flag is stored as the string "true"; any other value, or none, reads as false.
        return prefs[stringKey("signup_reward_hint_shown_$userKey")] == "true"
    }

    suspend fun markSignupRewardHintShown(userKey: String) {
        store.edit { prefs ->
            prefs[stringKey("signup_reward_hint_shown_$userKey")] = "true"
        }
    }

    // Every third use of a booster grants 100.
    suspend fun previewEveryThirdBooster(userKey: String, boosterName: String): Long {
        val countKey = intKey("${boosterName}_mod3_$userKey")
        val prefs = store.data.first()
        // Same step as consumeEveryThirdBooster but without writing: stored 2 previews 100, while
        // stored 0 or 1 previews 0.
        val next = (prefs[countKey] ?: 0) + 1
        return if (next >= 3) 100L else 0L
    }

    // The counter goes 1, then 2, then resets to 0 on the third use and grants 100. E.g. stored 2
    // gives next 3, which resets and returns 100.
    suspend fun consumeEveryThirdBooster(userKey: String, boosterName: String): Long {
        val countKey = intKey("${boosterName}_mod3_$userKey")
        var granted = 0L
        store.edit { prefs ->
            val next = (prefs[countKey] ?: 0) + 1
            if (next < 3) {
                prefs[countKey] = next
            } else {
                prefs[countKey] = 0
                granted = 100L
            }
        }
        return granted
    }

    // Returns null if today was already claimed. A claim made yesterday extends the streak, and an
    // older or missing claim restarts at day 1. Because of the clamp, every consecutive claim
    // after day 7 stays on day 7 and pays 500.
    suspend fun previewDailyLoginClaim(userKey: String): DailyLoginClaim? {
        val today = todayString()
        val lastClaimKey = stringKey("daily_login_last_claim_$userKey")
        val streakKey = intKey("daily_login_streak_$userKey")
        val prefs = store.data.first()
        val last = prefs[lastClaimKey]
        if (last == today) return null
        val oldDay = prefs[streakKey] ?: 0
        val day = (if (last == yesterdayString()) oldDay + 1 else 1).coerceIn(1, 7)
        return DailyLoginClaim(day, rewardForDay(day))
    }

    // Stores today's date and the clamped day without checking eligibility;
    // claimDailyLoginIfEligible pairs it with a preview.
    suspend fun markDailyLoginClaimed(userKey: String, day: Int) {
        val nowDate = todayString()
        val lastClaimKey = stringKey("daily_login_last_claim_$userKey")
        val streakKey = intKey("daily_login_streak_$userKey")
        store.edit { prefs ->
            prefs[lastClaimKey] = nowDate
            prefs[streakKey] = day.coerceIn(1, 7)
        }
    }

    suspend fun claimDailyLoginIfEligible(userKey: String): DailyLoginClaim? {
        return dailyLoginMutex.withLock {
            // The preview and the write are separate DataStore operations, and the mutex keeps
            // another claim from running between them. Returning null leaves withLock, which
            // releases the lock.
            val preview = previewDailyLoginClaim(userKey) ?: return null
            markDailyLoginClaimed(userKey, day = preview.day)
            preview
        }
    }

    // Gives the stored day if the claim was made today, or the day a claim now would give if it
    // was made yesterday; otherwise it gives 1. E.g. stored 4 claimed yesterday shows 5.
    suspend fun getCurrentStreak(userKey: String): Int {
        val lastClaimKey = stringKey("daily_login_last_claim_$userKey")
        val streakKey = intKey("daily_login_streak_$userKey")
        val prefs = store.data.first()
        val last = prefs[lastClaimKey]
        val day = when {
            last == todayString() -> (prefs[streakKey] ?: 1).coerceIn(1, 7)
            last == yesterdayString() -> ((prefs[streakKey] ?: 0) + 1).coerceIn(1, 7)
            else -> 1
        }
        return day
    }

    // The input is clamped first, so 0 or less pays 50 and 8 or more pays 500.
    fun rewardForDay(day: Int): Long = when (day.coerceIn(1, 7)) {
        1 -> 50L
        2 -> 75L
        3 -> 100L
        4 -> 150L
        5 -> 200L
        6 -> 300L
        else -> 500L
    }

    fun getMatchHintCount(matchId: String): Int = matchHintCounts[matchId] ?: 0

    fun consumeMatchHint(matchId: String) {
        matchHintCounts[matchId] = (matchHintCounts[matchId] ?: 0) + 1
    }

    // Drops the counts for all matches at once.
    fun clearMatchHintCounts() {
        matchHintCounts.clear()
    }
}
