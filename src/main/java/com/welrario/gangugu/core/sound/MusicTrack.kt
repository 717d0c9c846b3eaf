/*
 * Background music choices that MusicRoutePolicy selects from by route.
 */
package com.welrario.gangugu.core.sound

enum class MusicTrack {
    LOBBY,
    GAMEPLAY,
    VICTORY,
}
