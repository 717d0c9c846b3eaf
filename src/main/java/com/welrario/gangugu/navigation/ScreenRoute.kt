/*
 * Defines every navigation destination as a route pattern plus its typed arguments, and screens
 * with placeholders offer createRoute to fill them in. The pattern and argument list are meant for
 * registering a destination, while createRoute builds the concrete string callers navigate to. The
 * two must keep the same segment order and names.
 */
package com.welrario.gangugu.navigation

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument

/**
 * route serves as the registration pattern, and arguments stays empty for fixed routes without
 * placeholders.
 */
sealed class ScreenRoute(val route: String, val arguments: List<NamedNavArgument> = emptyList()) {
    data object Splash : ScreenRoute("splash")
    data object Home : ScreenRoute("home")
    data object Setup : ScreenRoute("setup")
    data object Game : ScreenRoute(
        route = "game/{roomId}",
        arguments = listOf(
            navArgument("roomId") { type = NavType.StringType }
        )
    ) {
        // roomId is inserted unencoded, so it must be a single path segment; for example "abc123"
        // gives "game/abc123".
        fun createRoute(roomId: String) = "game/$roomId"
    }
    data object Room : ScreenRoute(
        route = "room/{roomId}",
        arguments = listOf(navArgument("roomId") { type = NavType.StringType })
    ) {
        fun createRoute(roomId: String) = "room/$roomId"
    }
    data object Victory : ScreenRoute(
        route = "victory/{potSize}/{rankDelta}/{bonusCoins}/{opponentName}",
        arguments = listOf(
            navArgument("potSize") { type = NavType.LongType },
            navArgument("rankDelta") { type = NavType.IntType },
            navArgument("bonusCoins") { type = NavType.LongType },
            navArgument("opponentName") { type = NavType.StringType }
        )
    ) {
        // Only opponentName is URI-encoded, since it is free text; for example "Ana B" becomes
        // "Ana%20B" in the last segment.
        fun createRoute(
            potSize: Long,
            rankDelta: Int = 0,
            bonusCoins: Long = 0L,
            opponentName: String = "GanguBot"
        ) = "victory/$potSize/$rankDelta/$bonusCoins/${Uri.encode(opponentName)}"
    }
    data object SpecialVictory : ScreenRoute(
        route = "special_victory/{tier}/{streakCount}",
        arguments = listOf(
            navArgument("tier") { type = NavType.StringType },
            navArgument("streakCount") { type = NavType.IntType }
        )
    ) {
        // tier is inserted unencoded, so it should not contain path separators.
        fun createRoute(tier: String, streakCount: Int) =
            "special_victory/$tier/$streakCount"
    }
    data object About : ScreenRoute("about")
    data object Statistics : ScreenRoute("statistics")
    data object Login : ScreenRoute("login")
    data object DailyWheel : ScreenRoute("daily_wheel")
    data object MyGroups : ScreenRoute("my_groups")
    data object Store : ScreenRoute("store")

    data object CreatingRoom : ScreenRoute("creating_room")
}
