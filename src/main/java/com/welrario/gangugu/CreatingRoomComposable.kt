/*
 * Binds the room-creation screen to navigation. It hands CreatingRoomScreen the two lobby view
 * models it receives, plus two callbacks: one builds the room route from a room id and opens it,
 * and one returns to Home. Both callbacks are remembered against navController, so they keep the
 * same identity across recompositions while the controller stays the same.
 */
package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.ui.screens.CreatingRoomScreen

@Composable
fun AnimatedContentScope.CreatingRoomComposable(
    navController: NavHostController,
    lanLobbyViewModel: LanLobbyViewModel,
    onlineLobbyViewModel: OnlineLobbyViewModel,
    it: NavBackStackEntry
) {
    val navigateToRoom = remember(navController) {
        { roomId: String ->
            navController.navigate(ScreenRoute.Room.createRoute(roomId))
        }
    }

    // Go back to Home: pop if Home is directly below, otherwise navigate there and drop this screen
    val navigateBack: () -> Unit = remember(navController) {
        {
            val previousBackStackEntry = navController.previousBackStackEntry
            val previousDestination = previousBackStackEntry?.destination?.route

            // If this screen is the bottom entry, the previous entry is null, so the route is
            // null. That fails this comparison and takes the navigate branch.
            if (previousDestination == ScreenRoute.Home.route) {
                navController.popBackStack()
            } else {
                navController.navigate(ScreenRoute.Home.route) {
                    // Removing CreatingRoom inclusively, together with launchSingleTop, leaves a
                    // single Home on top instead of stacking Home above this screen.
                    popUpTo(ScreenRoute.CreatingRoom.route) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
    }

    CreatingRoomScreen(
        onNavigateToRoom = navigateToRoom,
        onBack = navigateBack,
        lanLobbyViewModel = lanLobbyViewModel,
        onlineLobbyViewModel = onlineLobbyViewModel
    )
}
