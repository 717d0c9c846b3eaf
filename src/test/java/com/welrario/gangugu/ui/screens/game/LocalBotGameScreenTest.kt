package com.welrario.gangugu.ui.screens.game

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.GanguGuApp
import com.welrario.gangugu.MainActivity
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.feature.game.LocalBotGameViewModel
import com.welrario.gangugu.game.ai.GanguBotDifficulty
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = GanguGuApp::class)
class LocalBotGameScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun botMatchIsPlayedOnTheBoardToASettledResult() {
        val context = rule.activity
        val before = runBlocking { GuestAccountManager.getGuestWalletBalance(context) }
        lateinit var vm: LocalBotGameViewModel
        rule.activity.setContent {
            vm = hiltViewModel()
            LocalBotGameScreen(5, GanguBotDifficulty.EASY, false, vm, {}, {}, {}, {})
        }
        rule.waitUntil(10_000) { vm.state.value.userBoard != null }
        // The player taps the first uncalled number of the board on each turn until the match ends.
        while (!vm.state.value.isGameOver) {
            rule.waitUntil(10_000) { vm.state.value.isUserTurn || vm.state.value.isGameOver }
            val s = vm.state.value
            if (s.isGameOver) break
            val number = s.userBoard!!.cells.map { it.number }.first { it !in s.calledNumbers }
            rule.onNode(hasText("$number") and hasClickAction()).performClick()
            rule.waitUntil(10_000) { number in vm.state.value.calledNumbers }
        }
        rule.waitUntil(10_000) { vm.state.value.economySettled }
        val s = vm.state.value
        val (title, delta) = when (s.didUserWin) {
            true -> "Victory!" to 70L
            false -> "Defeat" to -30L
            null -> "Draw" to 0L
        }
        rule.onNodeWithText(title).assertExists()
        assertEquals(delta, s.economyDelta)
        rule.waitUntil(10_000) { runBlocking { GuestAccountManager.getGuestWalletBalance(context) } == before + delta }
    }
}
