/*
 * Picks the background track for a navigation route, or null for silence.
 */
package com.welrario.gangugu.core.sound

import com.welrario.gangugu.navigation.ScreenRoute

object MusicRoutePolicy {
    fun trackForRoute(route: String?): MusicTrack? =
        when {
            // Checks run in order: blank, splash and login get no music. Route arguments are
            // matched by prefix, so "game/42" gives GAMEPLAY. Any unmatched route falls back to
            // LOBBY.
            route.isNullOrBlank() -> null
            route == ScreenRoute.Splash.route -> null
            route == ScreenRoute.Login.route -> null
            route == ScreenRoute.Game.route || route.startsWith("game/") -> MusicTrack.GAMEPLAY
            route.startsWith("victory/") || route.startsWith("special_victory/") -> MusicTrack.VICTORY
            else -> MusicTrack.LOBBY
        }
}
