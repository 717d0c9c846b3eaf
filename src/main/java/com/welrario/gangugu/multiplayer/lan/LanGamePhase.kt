/*
 * Lists the phases a LAN game session can be in.
 */
package com.welrario.gangugu.multiplayer.lan

enum class LanGamePhase {
    LOBBY,
    COUNTDOWN,
    FILLING,
    PLAYING,
    FINISHED
}
