/*
 * Reads the match result from the route arguments and shows the victory screen, whose two buttons
 * lead to setup or home.
 */
package com.welrario.gangugu

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.ui.screens.VictoryScreen

@Composable
internal fun VictoryRouteContent(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // Missing numbers read as zero, and a missing opponent name becomes GanguBot.
    val pot = backStackEntry.arguments?.getLong("potSize") ?: 0L
    val rankDelta = backStackEntry.arguments?.getInt("rankDelta") ?: 0
    val bonus = backStackEntry.arguments?.getLong("bonusCoins") ?: 0L
    val opponentName = backStackEntry.arguments?.getString("opponentName") ?: "GanguBot"
    VictoryScreen(
        potSize = pot,
        rankDelta = rankDelta,
        bonusCoins = bonus,
        opponentName = opponentName,
        onPlayAgain = {
            navController.navigate(ScreenRoute.Setup.route) {
                // Play again clears every entry above Home but keeps Home, so setup sits directly
                // on it.
                popUpTo(ScreenRoute.Home.route)
            }
        },
        onHome = {
            navController.navigate(ScreenRoute.Home.route) {
                // Home is popped too before being pushed again, which leaves a single Home entry
                // instead of two.
                popUpTo(ScreenRoute.Home.route) { inclusive = true }
            }
        },
    )
}
