package com.welrario.gangugu.domain.streak

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.welrario.gangugu.data.dao.UserPerformanceDao
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

private val Context.hardBotStreakDataStore: DataStore<Preferences> by preferencesDataStore(name = "hard_bot_streak")

@Singleton
class HardBotStreakManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userPerformanceDao: UserPerformanceDao
) {
    private val streakKey = intPreferencesKey("hard_bot_streak")
    private val unlockedBadgesKey = stringSetPreferencesKey("unlocked_streak_badges")

    private val dataStore get() = context.hardBotStreakDataStore

    /** Reads current streak (DataStore primary, DB fallback for migration) */
    suspend fun getCurrentStreak(): Int {
        val prefs = dataStore.data.first()
        val ds = prefs[streakKey] ?: 0
        // A stored zero is treated like a missing value, so the database is consulted whenever the
        // DataStore streak is not positive.
        if (ds > 0) return ds

        // Fallback: read from DB and migrate
        val dbStreak = try {
            userPerformanceDao.getHardBotStreak() ?: 0
        } catch (e: Exception) {
            // Any database error counts as no streak instead of failing the read.
            0
        }
        if (dbStreak > 0) {
            dataStore.edit { it[streakKey] = dbStreak }
        }
        return dbStreak
    }

    /** Returns set of unlocked tier names */
    suspend fun getUnlockedBadges(): Set<String> {
        val prefs = dataStore.data.first()
        return prefs[unlockedBadgesKey] ?: emptySet()
    }

    /**
     * Call after every HARD_BOT match.
     * Returns a [StreakTier] if a new badge was just unlocked, null otherwise.
     */
    suspend fun recordHardBotResult(won: Boolean): StreakTier? {
        if (!won) {
            // Reset streak on loss, in the DB too: a zero in DataStore makes reads fall back to it.
            dataStore.edit { it[streakKey] = 0 }
            try {
                userPerformanceDao.updateHardBotStreak(0)
            } catch (e: Exception) {}
            return null
        }

        val newStreak = getCurrentStreak() + 1
        dataStore.edit { it[streakKey] = newStreak }

        // Sync to DB
        try {
            // Database failures are ignored; the DataStore value written above is what later reads
            // return first.
            userPerformanceDao.updateHardBotStreak(newStreak)
        } catch (e: Exception) {}

        // Check if we hit exactly a tier threshold → new badge
        val tier = StreakTier.forThreshold(newStreak)
        // Only an exact threshold hit returns a tier: a streak of 3 yields TRIPLE_THREAT, 4 yields
        // null. Reaching 3 again after a reset returns it again, and the name set stays unchanged.
        if (tier != null) {
            dataStore.edit { prefs ->
                val current = prefs[unlockedBadgesKey] ?: emptySet()
                prefs[unlockedBadgesKey] = current + tier.name
            }
            return tier
        }
        return null
    }
}
