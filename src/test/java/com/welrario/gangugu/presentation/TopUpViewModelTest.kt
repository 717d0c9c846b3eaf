/*
 * Builds TopUpViewModel from AppGraph's wallet, economy and monetization parts and tests two
 * rewards. The first is ad top-ups, counted down by adTopupsRemaining. The second is the daily
 * wheel, which must pay within its bounds once and then refuse.
 */
package com.welrario.gangugu.presentation

import com.welrario.gangugu.core.analytics.AdRewardAnalytics
import com.welrario.gangugu.data.remote.RemoteConfigRepository
import com.welrario.gangugu.data.repository.SignupRewardRepository
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopUpViewModelTest {
    private val g = AppGraph()

    @After
    fun tearDown() = g.stop()

    private fun topUp() = TopUpViewModel(
        g.wallet, g.economy, g.sound, AdRewardAnalytics(g.app), RemoteConfigRepository(),
        SignupRewardRepository(g.auth, g.firestore, g.monetization), g.monetization,
    )

    /**
     * Reads the balance once, as the first value of observeBalance.
     */
    private fun balance() = runBlocking { g.wallet.observeBalance().first() }

    @Test
    fun eachWatchedAdCreditsOnceUntilTheDailyCap() {
        g.signUp(coins = 0L)
        val vm = topUp()
        g.awaitMain { vm.adTopupsRemaining.value == 3 }
        // The remote-config defaults: 250 coins an ad, 3 ads a day.
        for (left in 2 downTo 0) {
            vm.watchAdTopup250()
            g.awaitMain { vm.adTopupsRemaining.value == left }
            // After the first ad, left is 2 and the balance is 250 × 1 = 250. It then rises to
            // 500, and to 750 when left reaches 0.
            assertEquals(250L * (3 - left), balance())
        }
        vm.watchAdTopup250()
        g.awaitMain { vm.adTopupsRemaining.value == 0 }
        // adTopupsRemaining is already 0, so the wait above returns at once. The 300 ms sleep
        // gives a fourth credit time to appear before the balance must still be 750.
        Thread.sleep(300L)
        assertEquals(750L, balance())
    }

    @Test
    fun theDailyWheelPaysWithinItsBoundsOnceADay() {
        g.signUp(coins = 0L)
        val vm = topUp()
        // claimDailyWheelReward returns a Result, and getOrThrow fails the test if the first spin
        // is refused.
        val won = runBlocking { vm.claimDailyWheelReward() }.getOrThrow()
        assertTrue(won in vm.wheelMinReward..vm.wheelMaxReward)
        assertEquals(won, balance())

        // A second claim on the same day fails with a message and leaves the balance at the first
        // win.
        val again = runBlocking { vm.claimDailyWheelReward() }
        assertEquals("Come back tomorrow for another spin!", again.exceptionOrNull()?.message)
        assertEquals(won, balance())
    }
}
