package com.welrario.gangugu.ui.screens

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StoreScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val graph = ScreenTestGraph()

    @After fun close() = graph.close()

    /** A theme's price button buys it through the backend: the coins go down, the theme is owned and applied. */
    @Test
    fun buyingAThemeTakesItsPriceAndAppliesIt() {
        val uid = graph.signUp(coins = 3_000L)
        graph.show { StoreScreen(onBack = {}, onPurchaseClick = {}) }
        compose.waitUntil(5_000) { compose.shown("3,000") }

        compose.onNodeWithText("2500 BABI").performClick()
        // The bought theme's card turns to Applied and the one applied before to Apply.
        compose.waitUntil(10_000) { compose.shown("500") && compose.shown("Apply") && !compose.shown("2500 BABI") }
        val store = runBlocking { graph.userData.observeStore(uid).first() }!!
        assertTrue("8-Bit Retro" in store.themesOwned)
        assertEquals("8-Bit Retro", store.themeApplied)
        assertEquals(500L, runBlocking { graph.wallet.observeBalance().first() })
    }
}
