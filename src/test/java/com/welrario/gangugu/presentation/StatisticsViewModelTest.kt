/*
 * Creates two accounts with balances of 900 and 300 and gives each a 100-coin AD_REWARD change. It
 * then loads the world ranking through StatisticsViewModel while the second account is signed in.
 */
package com.welrario.gangugu.presentation

import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.presentation.stats.StatisticsViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsViewModelTest {
    private val g = AppGraph()

    @After
    fun tearDown() = g.stop()

    @Test
    fun theWorldRankingLoadsWithThePlayersPlace() {
        // The backend knows a player from their first coin change on.
        val rich = g.signUp(coins = 900L)
        runBlocking { g.wallet.updateBalance(WalletChangeReason.AD_REWARD, 100L).getOrThrow() }
        // Signing out before the second signUp leaves only the second account signed in when the
        // view model is built.
        g.auth.signOut()
        val me = g.signUp(coins = 300L)
        runBlocking { g.wallet.updateBalance(WalletChangeReason.AD_REWARD, 100L).getOrThrow() }

        val vm = StatisticsViewModel(g.userData, g.authRepository, g.monetization)
        // Collecting uiState keeps it subscribed while the ranking loads.
        vm.viewModelScope.launch { vm.uiState.collect {} }
        g.awaitMain { vm.uiState.value.ranking != null }

        val ranking = vm.uiState.value.ranking!!
        assertNull(vm.uiState.value.rankingError)
        // 900 + 100 = 1000 and 300 + 100 = 400, so the signed-in account with 400 comes second.
        assertEquals(2, ranking.userRank)
        assertEquals(listOf(rich to 1000L, me to 400L), ranking.topPlayers.map { it.userId to it.coinBalance })
    }
}
