/*
 * Gives HomeScreen one navigation callback for each destination it can open. Each is a lambda
 * remembered against navController, so recomposition does not hand the screen new instances. Every
 * callback pushes its route on top of Home with a plain navigate, so Back from any of those
 * screens returns here. Most routes come from ScreenRoute, but settings, top-up and upgrade use
 * literal strings, which must match the routes those destinations are registered under in the nav
 * graph.
 */
package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.ui.screens.HomeScreen

@Composable
fun AnimatedContentScope.HomeComposable(
    navController: NavHostController,
    it: NavBackStackEntry
) {
    val toSetup = remember(navController) {
        { navController.navigate(ScreenRoute.Setup.route) }
    }

    val toStore = remember(navController) {
        { navController.navigate(ScreenRoute.Store.route) }
    }

    val toStatistics = remember(navController) {
        { navController.navigate(ScreenRoute.Statistics.route) }
    }

    val toCreatingRoom = remember(navController) {
        { navController.navigate(ScreenRoute.CreatingRoom.route) }
    }

    val toMyGroups = remember(navController) {
        { navController.navigate(ScreenRoute.MyGroups.route) }
    }

    val toSettings = remember(navController) {
        { navController.navigate("settings") }
    }

    val toTopUp = remember(navController) {
        { navController.navigate("top_up") }
    }

    val toUpgrade = remember(navController) {
        { navController.navigate("upgrade") }
    }

    // Login is pushed like the other routes, so Home stays below it. On success, LoginComposable
    // pops the whole graph before reopening Home.
    val navigateToLogin = remember(navController) {
        { navController.navigate(ScreenRoute.Login.route) }
    }

    val navigateToDailyWheel = remember(navController) {
        { navController.navigate(ScreenRoute.DailyWheel.route) }
    }

    HomeScreen(
        onStartGame = toSetup,
        onOpenStore = toStore,
        onOpenStatistics = toStatistics,
        onCreateGame = toCreatingRoom,
        onMyGroups = toMyGroups,
        onOpenSettings = toSettings,
        onNavigateToTopUp = toTopUp,
        onNavigateToUpgrade = toUpgrade,
        onNavigateToLogin = navigateToLogin,
        onOpenDailyWheel = navigateToDailyWheel,
    )
}
