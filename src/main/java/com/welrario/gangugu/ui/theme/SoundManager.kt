/*
 * Passes UI sound requests to the controller returned by SoundServiceLocator, fetching it again on
 * every call rather than keeping a reference. play turns each SoundEffect into a single controller
 * method. The music helpers choose a MusicTrack, and the enable and query methods set or read the
 * controller's separate sound and music switches. init hands a Context to the controller, and
 * release is passed straight through.
 */
package com.welrario.gangugu.ui.theme

import android.content.Context
import com.welrario.gangugu.core.sound.MusicTrack
import com.welrario.gangugu.core.sound.SoundServiceLocator

object SoundManager {

    fun init(context: Context) {
        SoundServiceLocator.controller().init(context)
    }

    /**
     * The when covers every SoundEffect constant, so a new constant without a branch will not
     * compile. GRID_MARK calls playGrid and SPLASH_LOAD calls playAppOpenOnce, whose names differ
     * from the constants.
     */
    fun play(effect: SoundEffect) {
        val controller = SoundServiceLocator.controller()
        when (effect) {
            SoundEffect.CLICK -> controller.playClick()
            SoundEffect.CLOSE_APP -> controller.playCloseApp()
            SoundEffect.GRID_FILL -> controller.playGridFill()
            SoundEffect.GRID_MARK -> controller.playGrid()
            SoundEffect.GRID_FORM_LINE -> controller.playGridFormLine()
            SoundEffect.VICTORY -> controller.playWin()
            SoundEffect.LOSE -> controller.playLose()
            SoundEffect.LOSING_FIFTH_TIME -> controller.playLosingFifthTime()
            SoundEffect.TURN -> controller.playTurn()
            // Tick and warning share the same timer warning sound.
            SoundEffect.TIMER_TICK, SoundEffect.TIMER_WARNING -> controller.playTimerWarning()
            SoundEffect.SPLASH_LOAD -> controller.playAppOpenOnce()
            SoundEffect.MATCH_FOUND -> controller.playMatchFound()
            SoundEffect.QUICK_ONLINE_OPPONENT_FOUND -> controller.playQuickOnlineOpponentFound()
            SoundEffect.NOTIFICATION -> controller.playNotification()
            SoundEffect.COIN -> controller.playCoin()
            SoundEffect.PURCHASE -> controller.playPurchase()
            SoundEffect.ERROR -> controller.playError()
            SoundEffect.SIGN_IN_SUCCESS -> controller.playSignInSuccess()
            SoundEffect.STREAK -> controller.playStreak()
            SoundEffect.USING_FEATURE -> controller.playUsingFeature()
            SoundEffect.WRONG_BUTTON_CLICKED -> controller.playWrongButtonClicked()
        }
    }

    /**
     * The three track helpers differ only in the MusicTrack given to playMusic.
     */
    fun playLobbyMusic() {
        SoundServiceLocator.controller().playMusic(MusicTrack.LOBBY)
    }

    fun playGameplayMusic() {
        SoundServiceLocator.controller().playMusic(MusicTrack.GAMEPLAY)
    }

    fun playVictoryMusic() {
        SoundServiceLocator.controller().playMusic(MusicTrack.VICTORY)
    }

    /**
     * No MusicTrack is passed here, so any choice of track is left to the controller.
     */
    fun playBGM() {
        SoundServiceLocator.controller().playBGM()
    }

    fun stopBGM() {
        SoundServiceLocator.controller().stopBGM()
    }

    /**
     * Both TIMER_TICK and TIMER_WARNING route to playTimerWarning, so this stops the sound started
     * by either.
     */
    fun stopTimerWarning() {
        SoundServiceLocator.controller().stopTimerWarning()
    }

    /**
     * Sound and music are separate switches; turning one off does not change the other.
     */
    fun enableSound(enable: Boolean) {
        SoundServiceLocator.controller().setSoundEnabled(enable)
    }

    fun enableMusic(enable: Boolean) {
        SoundServiceLocator.controller().setMusicEnabled(enable)
    }

    fun isSoundOn(): Boolean {
        return SoundServiceLocator.controller().isSoundEnabled()
    }

    fun isMusicOn(): Boolean {
        return SoundServiceLocator.controller().isMusicEnabled()
    }

    fun release() {
        SoundServiceLocator.controller().release()
    }
}
