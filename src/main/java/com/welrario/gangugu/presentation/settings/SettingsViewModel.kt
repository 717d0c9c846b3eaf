/*
 * Builds the settings screen state by joining the signed-in profile, that user's stored settings,
 * the local sound and music toggles and the haptics toggle into one StateFlow. The update methods
 * write to the repositories, not to the state. New values reach the UI only when those
 * repositories' flows emit again.
 */
package com.welrario.gangugu.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.haptics.HapticsRepository
import com.welrario.gangugu.core.sound.AudioSettingsRepository
import com.welrario.gangugu.domain.repository.AuthRepository
import com.welrario.gangugu.domain.repository.SettingsData
import com.welrario.gangugu.domain.repository.UserDataRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val userDataRepository: UserDataRepository,
    private val audioSettingsRepository: AudioSettingsRepository,
    private val hapticsRepository: HapticsRepository
) : ViewModel() {

    private val profileFlow = authRepository.getCurrentProfile()

    /**
     * flatMapLatest drops the previous user's settings stream whenever the profile changes. A null
     * profile yields a single null.
     */
    private val cloudSettingsFlow = profileFlow.flatMapLatest { profile ->
        if (profile != null) {
            userDataRepository.observeSettings(profile.uid)
        } else {
            flowOf(null)
        }
    }

    /**
     * combine emits only after all four sources have emitted once; until then subscribers see the
     * empty initial state.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        profileFlow,
        cloudSettingsFlow,
        audioSettingsRepository.settings,
        hapticsRepository.hapticsEnabled
    ) { profile, cloudSettings, localSettings, hapticsEnabled ->
        val settings = cloudSettings ?: SettingsData("en", true)
        
        if (profile != null) {
            SettingsUiState(
                isSignedIn = true,
                uid = profile.uid,
                displayName = profile.displayName,
                email = profile.email ?: "",
                language = settings.language,
                soundEnabled = localSettings.soundEnabled,
                musicEnabled = localSettings.musicEnabled,
                hapticsEnabled = hapticsEnabled
            )
        } else {
            // Signed out, uid stays null, so updateLanguage and updateDisplayName do nothing.
            SettingsUiState(
                soundEnabled = localSettings.soundEnabled,
                musicEnabled = localSettings.musicEnabled,
                hapticsEnabled = hapticsEnabled
            )
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = SettingsUiState()
    )

    fun updateSound(enabled: Boolean) {
        // Captured before launching. Sound is written locally first, then mirrored to the user's
        // record only when signed in.
        val current = uiState.value
        viewModelScope.launch {
            audioSettingsRepository.setSoundEnabled(enabled)
            current.uid?.let { uid ->
                userDataRepository.updateSettings(uid, null, enabled, null)
            }
        }
    }

    fun updateMusic(enabled: Boolean) {
        viewModelScope.launch {
            audioSettingsRepository.setMusicEnabled(enabled)
        }
    }

    fun updateHaptics(enabled: Boolean) {
        viewModelScope.launch {
            hapticsRepository.setHapticsEnabled(enabled)
        }
    }

    fun updateLanguage(language: String) {
        val uid = uiState.value.uid ?: return
        viewModelScope.launch {
            userDataRepository.updateSettings(uid, language, null, null)
        }
    }

    fun updateDisplayName(name: String) {
        val uid = uiState.value.uid ?: return
        // Empty or whitespace-only names are ignored without feedback.
        if (name.isBlank()) return
        viewModelScope.launch {
            userDataRepository.updateSettings(uid, null, null, name)
        }
    }
}
