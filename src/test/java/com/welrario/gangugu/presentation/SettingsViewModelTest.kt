/*
 * Changes four settings through one SettingsViewModel. It then checks that a second, newly built
 * view model reads the same values back. Both view models are awaited until uiState carries the
 * signed-up uid.
 */
package com.welrario.gangugu.presentation

import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.haptics.DataStoreHapticsRepository
import com.welrario.gangugu.presentation.settings.SettingsViewModel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest {
    private val g = AppGraph()

    @After
    fun tearDown() = g.stop()

    private fun settings() = SettingsViewModel(g.authRepository, g.userData, g.audio, DataStoreHapticsRepository(g.app))
        .also { vm -> vm.viewModelScope.launch { vm.uiState.collect {} } }

    @Test
    fun changedSettingsAreThereForTheNextSettingsScreen() {
        val uid = g.signUp(coins = 0L)
        val first = settings()
        g.awaitMain { first.uiState.value.uid == uid }
        first.updateSound(false)
        first.updateMusic(false)
        first.updateHaptics(false)
        first.updateLanguage("hu")
        // Waits for the last two updates to show before the second view model is built.
        g.awaitMain { first.uiState.value.language == "hu" && !first.uiState.value.hapticsEnabled }

        // A new view model with its own haptics repository on the same app must read back the
        // stored values rather than anything first holds.
        val next = settings()
        g.awaitMain { next.uiState.value.uid == uid }
        val state = next.uiState.value
        assertEquals(listOf(false, false, false, "hu"), listOf(state.soundEnabled, state.musicEnabled, state.hapticsEnabled, state.language))
    }
}
