/*
 * Checks the daily login reward ladder in EconomyLocalStore. Each allowed claim returns a day
 * number and a coin reward, and a second claim on the same day returns null. Time is moved forward
 * by rewriting the stored last-claim date in the DataStore, not by waiting for the clock.
 */
package com.welrario.gangugu.core.model

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EconomyLocalStoreTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val store = EconomyLocalStore(context)
    /**
     * The key name ends in the user id u1, so only that user's claim date is moved.
     */
    private val lastClaim = stringPreferencesKey("daily_login_last_claim_u1")

    /** Moves the last claim back as if [days] days had passed. */
    private suspend fun daysPass(days: Long) {
        context.economyDataStore.edit { it[lastClaim] = LocalDate.now().minusDays(days).toString() }
    }

    @Test
    fun dailyLoginPaysSevenDaysThenRestartsAfterAMissedDay() = runBlocking {
        // Eight claims one day apart. Days 1 to 7 climb from 50 to 500 coins, and the eighth claim
        // stays on day 7 at 500.
        val rewards = (1..8).map {
            val claim = store.claimDailyLoginIfEligible("u1")!!
            // A second claim on the same day is refused.
            assertNull(store.claimDailyLoginIfEligible("u1"))
            daysPass(1)
            claim.day to claim.rewardCoins
        }
        assertEquals(
            listOf(1 to 50L, 2 to 75L, 3 to 100L, 4 to 150L, 5 to 200L, 6 to 300L, 7 to 500L, 7 to 500L),
            rewards,
        )
        // Two days back leaves one missed day, so the next claim starts over at day 1 with 50
        // coins.
        daysPass(2)
        assertEquals(DailyLoginClaim(1, 50L), store.claimDailyLoginIfEligible("u1"))
    }
}
