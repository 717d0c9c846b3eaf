/*
 * Checks that the theme and board-style managers work as a pair over one preferences store.
 * Applying a theme sets the board style that goes with it, unless the user chose a style by hand.
 * Both choices come back when the managers are set up again from the store. Writes run on a shared
 * IO scope, so each test calls settle to let them finish before it checks values or sets the
 * managers up again.
 */
package com.welrario.gangugu.core.design

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * SupervisorJob keeps one failed write from cancelling the whole scope, so later writes still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Waits for the store writes the managers launch, including those launched by other writes.
    private fun settle() = runBlocking {
        while (true) {
            // The children are copied into a list, so each join waits on a fixed set; jobs
            // launched during it are caught on the next pass.
            val running = scope.coroutineContext.job.children.toList()
            if (running.isEmpty()) break
            running.joinAll()
        }
    }

    /**
     * Both managers get the same store and scope, so a later write from either one goes to the
     * same place.
     */
    private fun initBoth(store: ThemePreferencesStore, scope: CoroutineScope) {
        ThemeManager.init(store, scope)
        BoardStyleManager.init(store, scope)
    }

    @Test
    fun choosingAThemePairsItsBoardStyleAndBothAreRestoredFromTheStore() {
        val store = ThemePreferencesStore(context)
        initBoth(store, scope)
        // The managers are called on the type itself, so a manual pick left by an earlier test is
        // cleared first; otherwise the theme could not change the board style.
        BoardStyleManager.clearManualOverride()
        settle()

        ThemeManager.applyTheme(GameTheme.Gold)
        settle()
        // Gold pairs with THEME_4, and the pairing happens without any direct board-style call.
        assertEquals(BoardStyle.THEME_4, BoardStyleManager.currentBoardStyle.value)

        // A cancelled scope runs no writes, so these changes stay in memory only.
        initBoth(store, CoroutineScope(Job().apply { cancel() }))
        ThemeManager.applyTheme(GameTheme.Neon)
        BoardStyleManager.applyBoardStyle(BoardStyle.DEFAULT)

        // A fresh store reads back only what was saved. Neon and DEFAULT were never written, so
        // Gold and THEME_4 return.
        initBoth(ThemePreferencesStore(context), scope)
        assertEquals(GameTheme.Gold, ThemeManager.currentTheme.value)
        assertEquals(BoardStyle.THEME_4, BoardStyleManager.currentBoardStyle.value)
    }

    @Test
    fun aBoardStyleTheUserChoseStaysWhenTheThemeChanges() {
        initBoth(ThemePreferencesStore(context), scope)
        // A manual pick is marked as the user's own, so the Lava theme below must leave THEME_1 in
        // place.
        BoardStyleManager.applyBoardStyleManual(BoardStyle.THEME_1)
        settle()

        ThemeManager.applyTheme(GameTheme.Lava)
        settle()
        assertEquals(BoardStyle.THEME_1, BoardStyleManager.currentBoardStyle.value)
    }
}
