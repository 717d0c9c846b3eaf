package com.welrario.gangugu.core.rateapp

import android.content.Context
import androidx.core.content.edit
import com.welrario.gangugu.data.remote.RemoteConfigRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Checks when RateAppPromptManager allows the rating prompt. It needs enough recorded wins, an
 * install time old enough to pass the cooldown, and no prompt shown before. The test edits the
 * rate_app shared preferences directly to age the install and set the win count.
 */
@RunWith(RobolectricTestRunner::class)
class RateAppPromptManagerTest {
    @Test
    fun promptWaitsForTheRemoteDefaultNumberOfWinsAndTheInstallCooldown() {
        val context = RuntimeEnvironment.getApplication()
        val manager = RateAppPromptManager(context, RemoteConfigRepository())
        repeat(3) { manager.recordWin() }
        // Installed just now: too early, whatever the wins.
        assertFalse(manager.shouldShowPrompt())

        // 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms. The later true result shows that four days is
        // past the cooldown.
        val fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000
        context.getSharedPreferences("rate_app", Context.MODE_PRIVATE).edit {
            putLong("install_time", fourDaysAgo)
            // This replaces the three wins recorded above with 2, one short of three, so a single
            // recordWin reaches the target.
            putInt("total_wins", 2)
        }
        // remote_config_defaults.xml asks for three wins.
        assertFalse(manager.shouldShowPrompt())
        manager.recordWin()
        assertTrue(manager.shouldShowPrompt())
        // Once the prompt has been shown, it is not offered again, even though the wins and the
        // cooldown still qualify.
        manager.recordPromptShown()
        assertFalse(manager.shouldShowPrompt())
    }
}
