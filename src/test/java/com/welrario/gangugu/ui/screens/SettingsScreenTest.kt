package com.welrario.gangugu.ui.screens

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrario.gangugu.core.model.GuestAccountManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val graph = ScreenTestGraph()

    @After fun close() = graph.close()

    /** A guest flips the sound switch, which is stored; the account card's button leaves for Login. */
    @Test
    fun soundSwitchIsStoredAndTheAccountButtonLeaves() {
        var left = 0
        graph.show { SettingsScreen(onBack = {}, onSignOutConfirmed = { left++ }, onNavigateToAbout = {}) }

        compose.waitForIdle()
        val soundBefore = runBlocking { graph.audioSettings.settings.first() }.soundEnabled
        compose.onAllNodes(isToggleable())[0].performClick()
        // The switch writes from the view model's coroutine, which runs as the main looper idles.
        compose.waitForIdle()
        compose.waitUntil(5_000) { runBlocking { graph.audioSettings.settings.first() }.soundEnabled != soundBefore }

        compose.onNodeWithText("Sign in").performClick()
        assertEquals(1, left)
    }

    /** A guest opening the name dialog starts from their stored name, so saving it keeps that name. */
    @Test
    fun theNameDialogStartsFromTheGuestsName() {
        runBlocking {
            val id = GuestAccountManager.ensureGuestId(graph.app)
            GuestAccountManager.upsertGuestAccount(graph.app, id, "Mika")
        }
        graph.show { SettingsScreen(onBack = {}, onSignOutConfirmed = {}, onNavigateToAbout = {}) }

        compose.waitForIdle()
        compose.onNodeWithContentDescription("Edit Display Name").performClick()
        compose.waitForIdle()
        compose.onNode(hasSetTextAction()).assertTextContains("Mika")
    }
}
