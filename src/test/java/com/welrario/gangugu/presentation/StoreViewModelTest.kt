/*
 * Buys features through StoreViewModel on an account that starts with 6000 coins. The first
 * purchase succeeds. The second is refused for lack of coins and leaves the store flags and the
 * balance unchanged.
 */
package com.welrario.gangugu.presentation

import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.presentation.store.StoreViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreViewModelTest {
    private val g = AppGraph()

    @After
    fun tearDown() = g.stop()

    @Test
    fun aFeatureBoughtTakesItsCoinsAndUnlocksOneBeyondTheBalanceIsRefused() {
        g.signUp(coins = 6000L)
        val vm = StoreViewModel(g.auth, g.userData, g.wallet, g.sound)
        // The store screen keeps the balance collected.
        vm.viewModelScope.launch { vm.balance.collect {} }
        // Waits until the store has loaded and the collected balance shows the 6000 coins from
        // sign-up.
        g.awaitMain { vm.store.value != null && vm.balance.value == 6000L }

        vm.purchaseFeature("quick_online")
        // The balance drops from 6000 to 1000, so quick_online cost 5000 here.
        g.awaitMain { vm.store.value?.quickOnline == true && vm.balance.value == 1000L }

        vm.purchaseFeature("see_bot_grid")
        // With 1000 coins left, the see_bot_grid purchase must end in an error rather than a
        // change to the store.
        g.awaitMain { vm.error.value != null }
        assertEquals("Insufficient coins", vm.error.value)
        assertFalse(vm.store.value!!.seeBotGrid)
        // The balance read straight from the wallet still shows 1000.
        assertEquals(1000L, runBlocking { g.wallet.observeBalance().first() })
    }
}
