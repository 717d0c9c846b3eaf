/*
 * Builds the victory destination from the tier and streakCount arguments in the back-stack entry,
 * then wires its two buttons to navigation.
 */
package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welrario.gangugu.domain.streak.StreakTier
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.ui.screens.SpecialVictoryScreen

internal fun specialVictoryDestination(
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val tierName = backStackEntry.arguments?.getString("tier") ?: "TRIPLE_THREAT"
    val streakCount = backStackEntry.arguments?.getInt("streakCount") ?: 0
    // Unknown tier names fall back to the default tier.
    val tier = try {
        StreakTier.valueOf(tierName)
    } catch (e: Exception) {
        StreakTier.TRIPLE_THREAT
    }
    SpecialVictoryScreen(
        tier = tier,
        winStreak = streakCount,
        onHome = {
            navController.navigate(ScreenRoute.Home.route) {
                // Popping Home inclusively replaces the existing Home entry rather than stacking a
                // second one.
                popUpTo(ScreenRoute.Home.route) { inclusive = true }
            }
        },
        onPlayAgain = {
            navController.navigate(ScreenRoute.Setup.route) {
                // Not inclusive: entries above Home are removed, and Setup goes on top of Home.
                popUpTo(ScreenRoute.Home.route)
            }
        }
    )
}
