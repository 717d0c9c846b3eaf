/*
 * Silent SoundController: every play, stop and lifecycle call does nothing, and settings stay at
 * the AudioSettings defaults. Because the setters are ignored, the StateFlow keeps its first
 * value, and isSoundEnabled and isMusicEnabled both report true.
 */
package com.welrario.gangugu.core.sound

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal object NoOpSoundController : SoundController {
    /**
     * Nothing writes this state, so it holds the defaults for the object's whole lifetime.
     */
    private val state = MutableStateFlow(AudioSettings())
    override val settings: StateFlow<AudioSettings> = state

    override fun isSoundEnabled(): Boolean = state.value.soundEnabled

    override fun isMusicEnabled(): Boolean = state.value.musicEnabled

    /**
     * No resources are acquired, so the play methods work without init and release has nothing to
     * free.
     */
    override fun init(context: Context) = Unit

    /**
     * Ignored, so after calling it both the settings flow and isSoundEnabled still report true.
     */
    override fun setSoundEnabled(enabled: Boolean) = Unit

    /**
     * Ignored in the same way, so isMusicEnabled stays true.
     */
    override fun setMusicEnabled(enabled: Boolean) = Unit

    override fun playClick() = Unit

    override fun playMatchFound() = Unit

    override fun playTurn() = Unit

    override fun playGrid() = Unit

    override fun playGridFormLine() = Unit

    override fun playGridFill() = Unit

    override fun playWin() = Unit

    override fun playLose() = Unit

    override fun playTimerWarning() = Unit

    override fun stopTimerWarning() = Unit

    override fun playStreak() = Unit

    override fun playCoin() = Unit

    override fun playRewardCombo() = Unit

    override fun playNotification() = Unit

    override fun playError() = Unit

    override fun playPurchase() = Unit

    override fun playUsingFeature() = Unit

    override fun playQuickOnlineOpponentFound() = Unit

    override fun playLosingFifthTime() = Unit

    override fun playWrongButtonClicked() = Unit

    override fun playSignInSuccess() = Unit

    override fun playAppOpenOnce() = Unit

    override fun playCloseApp() = Unit

    override fun playMusic(track: MusicTrack) = Unit

    override fun playBGM() = Unit

    override fun stopBGM() = Unit

    override fun pauseForBackground() = Unit

    override fun resumeForForeground() = Unit

    override fun release() = Unit
}
