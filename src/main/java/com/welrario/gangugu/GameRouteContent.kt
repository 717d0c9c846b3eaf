package com.welrario.gangugu

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welrario.gangugu.feature.game.GameViewModel
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.ui.screens.GameScreen

@Composable
internal fun GameRouteContent(
    navController: NavHostController,
    lanLobbyViewModel: LanLobbyViewModel,
    onlineLobbyViewModel: OnlineLobbyViewModel,
    backStackEntry: NavBackStackEntry,
) {
    // The argument is named roomId but is passed on as the match id.
    val roomId = backStackEntry.arguments?.getString("roomId") ?: return
    // The match kind is encoded in the id prefix
    val isBotMatch = roomId.startsWith("bot_match_")
    val isQuickMatch = roomId.startsWith("quick_online_match_")
    GameScreen(
        matchId = roomId,
        viewModel = hiltViewModel<GameViewModel>(),
        onExitGame = {
            if (roomId.startsWith("match_lan_") || roomId.startsWith("match_online_")) {
                navController.popBackStack()
            }
        },
        onMatchFinished = {
            if (isBotMatch || isQuickMatch) {
                navController.navigate(ScreenRoute.Setup.route) {
                    // Clears everything above Home but keeps Home, so back from Setup lands on
                    // Home rather than the finished game.
                    popUpTo(ScreenRoute.Home.route) { inclusive = false }
                    launchSingleTop = true
                }
            }
        },
        onOpenSettings = { navController.navigate("settings") },
        onOpenStore = { navController.navigate("upgrade") },
        lanLobbyViewModel = lanLobbyViewModel,
        onlineLobbyViewModel = onlineLobbyViewModel,
    )
}
