/*
 * Declares the audio contract that callers program against, separate from any implementation.
 * Settings are exposed as an observable StateFlow alongside the sound and music toggles. Separate
 * calls cover one-shot effects, background music, and the app's lifecycle: init, pausing and
 * resuming around background and foreground transitions, and release.
 */
package com.welrario.gangugu.core.sound

import android.content.Context
import kotlinx.coroutines.flow.StateFlow

interface SoundController {
    val settings: StateFlow<AudioSettings>

    fun isSoundEnabled(): Boolean
    fun setSoundEnabled(enabled: Boolean)
    fun isMusicEnabled(): Boolean
    fun setMusicEnabled(enabled: Boolean)

    fun init(context: Context)

    fun playClick()
    fun playCloseApp()
    fun playAppOpenOnce()
    fun playGrid()
    fun playGridFill()
    fun playGridFormLine()
    fun playWin()
    fun playLose()
    fun playLosingFifthTime()
    fun playStreak()
    fun playCoin()
    fun playPurchase()
    fun playMatchFound()
    fun playQuickOnlineOpponentFound()
    fun playNotification()
    fun playError()
    fun playTimerWarning()
    fun stopTimerWarning()
    fun playSignInSuccess()
    fun playUsingFeature()
    fun playWrongButtonClicked()
    fun playTurn()
    fun playRewardCombo()

    fun playBGM()
    fun stopBGM()
    fun playMusic(track: MusicTrack)

    fun pauseForBackground()
    fun resumeForForeground()

    fun release()
}
