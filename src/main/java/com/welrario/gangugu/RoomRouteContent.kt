/*
 * Shows one room from the entry's roomId argument and wires its exits: a started match is pushed
 * as a Game route, and back either pops to a room-creation screen lying directly beneath or swaps
 * this room for a fresh creation screen.
 */
package com.welrario.gangugu

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.ui.screens.RoomScreen

@Composable
internal fun RoomRouteContent(
    navController: NavHostController,
    lanLobbyViewModel: LanLobbyViewModel,
    onlineLobbyViewModel: OnlineLobbyViewModel,
    backStackEntry: NavBackStackEntry,
) {
    // Without a roomId argument nothing is drawn.
    val roomId = backStackEntry.arguments?.getString("roomId") ?: return
    // This is read during composition, so the back handler uses the entry that was beneath this
    // one when the screen last composed.
    val previousRoute = navController.previousBackStackEntry?.destination?.route
    RoomScreen(
        roomId = roomId,
        onNavigateToGame = { matchId -> navController.navigate(ScreenRoute.Game.createRoute(matchId)) },
        onBack = {
            // Return to an existing room-creation screen, otherwise replace this room with a new one
            if (previousRoute == ScreenRoute.CreatingRoom.route) {
                navController.popBackStack()
            } else {
                navController.navigate(ScreenRoute.CreatingRoom.route) {
                    // The pop removes this room entry itself, so a stack of Home, Room becomes
                    // Home, CreatingRoom; it falls back to the generic Room route when the
                    // destination reports none.
                    popUpTo(backStackEntry.destination.route ?: ScreenRoute.Room.route) { inclusive = true }
                    launchSingleTop = true
                }
            }
        },
        lanLobbyViewModel = lanLobbyViewModel,
        onlineLobbyViewModel = onlineLobbyViewModel,
    )
}
