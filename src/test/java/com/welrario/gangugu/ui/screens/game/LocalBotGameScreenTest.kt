package com.welrario.gangugu.ui.screens.game

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.welrario.gangugu.GanguGuApp
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.feature.game.LocalBotGameViewModel
import com.welrario.gangugu.game.ai.GanguBotDifficulty
import com.welrario.gangugu.monetization.ads.CurrentActivityHolder
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.ui.screens.ScreenTestActivity
import com.welrario.gangugu.ui.screens.runLooperUntil
import com.welrario.gangugu.ui.screens.showOnHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A tall screen, so the lazy board composes every cell.
@RunWith(RobolectricTestRunner::class)
@Config(application = GanguGuApp::class, qualifiers = "w400dp-h2000dp")
class LocalBotGameScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun until(done: () -> Boolean) = rule.runLooperUntil(done)

    // Closed after the test, so its composition does not run on into the next one.
    private lateinit var host: ActivityScenario<ScreenTestActivity>

    @After
    fun close() = host.close()

    @Test
    fun botMatchIsPlayedOnTheBoardToASettledResult() {
        // A guest plays, whoever an earlier test left signed in.
        FirebaseAuth.getInstance().signOut()
        val context = RuntimeEnvironment.getApplication()
        // Ads find the shown activity through this holder, which registers once a process, so it is also handed this test's new Application.
        context.registerActivityLifecycleCallbacks(CurrentActivityHolder)
        // Enough coins that a loss's fee is taken whole.
        val before = runBlocking {
            GuestAccountManager.setGuestWalletBalance(context, 1_000L)
            GuestAccountManager.getGuestWalletBalance(context)
        }
        lateinit var vm: LocalBotGameViewModel
        lateinit var monetization: MonetizationViewModel
        host = showOnHost {
            vm = hiltViewModel()
            monetization = hiltViewModel()
            LocalBotGameScreen(5, GanguBotDifficulty.EASY, false, vm, {}, {}, {}, {})
        }
        rule.waitForIdle()
        // Two free games settled earlier; this match is the third, after which an interstitial shows.
        repeat(2) { monetization.maybeShowPostGameInterstitial(isPremiumUser = false, lostBadly = false) }
        until { vm.state.value.userBoard != null }
        // The player taps the first uncalled number of the board on each turn until the match ends.
        while (!vm.state.value.isGameOver) {
            until { vm.state.value.isUserTurn || vm.state.value.isGameOver }
            val s = vm.state.value
            if (s.isGameOver) break
            val number = s.userBoard!!.cells.map { it.number }.first { it !in s.calledNumbers }
            rule.onNode(hasText("$number") and hasClickAction()).performClick()
            until { number in vm.state.value.calledNumbers }
        }
        until { vm.state.value.economySettled }
        val s = vm.state.value
        val (title, delta) = when (s.didUserWin) {
            true -> "Victory!" to 70L
            false -> "Defeat" to -30L
            null -> "Draw" to 0L
        }
        rule.onNodeWithText(title).assertExists()
        assertEquals(delta, s.economyDelta)
        until { runBlocking { GuestAccountManager.getGuestWalletBalance(context) } == before + delta }
        until { monetization.adState.value.adsShownThisSession == 1 }
    }
}
