/*
 * Five online game phases, LOBBY through FINISHED in declaration order.
 */
package com.welrario.gangugu.multiplayer.online

enum class OnlineGamePhase {
    LOBBY,
    COUNTDOWN,
    FILLING,
    PLAYING,
    FINISHED
}
