/*
 * Enumerates named sound cues as a closed set of identifiers, and declaration order fixes each
 * constant's ordinal.
 */
package com.welrario.gangugu.core.sound

enum class SoundCue {
    UI_CLICK,
    CLOSE_APP,
    GRID_FILL,
    GRID_MARK,
    GRID_FORM_LINE,
    WIN,
    LOSE,
    LOSING_FIFTH_TIME,
    REWARD_COIN,
    REWARD_SPARKLE,
    PURCHASE,
    MATCH_FOUND,
    QUICK_ONLINE_OPPONENT_FOUND,
    NOTIFICATION,
    ERROR,
    TIMER_WARNING,
    SIGN_IN_SUCCESS,
    USING_FEATURE,
    WRONG_BUTTON_CLICKED,
    OPENING_GAME_SCREEN
}
