/*
 * Names each one-shot sound the UI can ask for; SoundManager.play maps every constant to a
 * controller call, TIMER_TICK and TIMER_WARNING sharing one.
 */
package com.welrario.gangugu.ui.theme

enum class SoundEffect {
    CLICK,
    CLOSE_APP,
    GRID_FILL,
    GRID_MARK,
    GRID_FORM_LINE,
    VICTORY,
    LOSE,
    LOSING_FIFTH_TIME,
    TURN,
    TIMER_TICK,
    TIMER_WARNING,
    SPLASH_LOAD,
    MATCH_FOUND,
    QUICK_ONLINE_OPPONENT_FOUND,
    NOTIFICATION,
    COIN,
    PURCHASE,
    ERROR,
    SIGN_IN_SUCCESS,
    STREAK,
    USING_FEATURE,
    WRONG_BUTTON_CLICKED,
}
