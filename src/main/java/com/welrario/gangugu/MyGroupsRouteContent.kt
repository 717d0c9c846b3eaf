/*
 * Shows the groups screen, pushing a Room route for each room the user opens and popping itself on
 * back, while the shared LAN and online lobby view models pass through unchanged.
 */
package com.welrario.gangugu

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.ui.screens.MyGroupsScreen

@Composable
internal fun MyGroupsRouteContent(
    navController: NavHostController,
    lanLobbyViewModel: LanLobbyViewModel,
    onlineLobbyViewModel: OnlineLobbyViewModel,
) {
    // Each chosen room id goes through ScreenRoute.Room.createRoute and is pushed above this
    // screen.
    MyGroupsScreen(
        onNavigateToRoom = { roomId -> navController.navigate(ScreenRoute.Room.createRoute(roomId)) },
        onBack = { navController.popBackStack() },
        lanLobbyViewModel = lanLobbyViewModel,
        onlineLobbyViewModel = onlineLobbyViewModel,
    )
}
