/*
 * Names the match stages, declared in order from IDLE to FINISHED.
 */
package com.welrario.gangugu.multiplayer.quickonline

enum class QuickOnlinePhase {
    IDLE,
    SEARCHING,
    FILLING,
    PLAYING,
    FINISHED,
}
