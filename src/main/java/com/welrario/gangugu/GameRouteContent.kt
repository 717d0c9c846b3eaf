package com.welrario.gangugu

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welrario.gangugu.feature.game.GameViewModel
import com.welrario.gangugu.feature.game.LocalBotGameViewModel
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel
import com.welrario.gangugu.ui.screens.GameScreen

@Composable
internal fun GameRouteContent(
    navController: NavHostController,
    lanLobbyViewModel: LanLobbyViewModel,
    onlineLobbyViewModel: OnlineLobbyViewModel,
    backStackEntry: NavBackStackEntry,
) {
    val roomId = backStackEntry.arguments?.getString("roomId") ?: return
    // The match kind is encoded in the id prefix
    val isBotMatch = roomId.startsWith("bot_match_")
    val isQuickMatch = roomId.startsWith("quick_online_match_")
    val localBotViewModel = hiltViewModel<LocalBotGameViewModel>()
    val botState by localBotViewModel.state.collectAsState()
    // A quick match is played on the view model that setup started it with (setup stays below the
    // game), so each round is settled once.
    val quickOnlineViewModel = if (isQuickMatch) {
        hiltViewModel<QuickOnlineViewModel>(remember(backStackEntry) { navController.getBackStackEntry(ScreenRoute.Setup.route) })
    } else {
        null
    }
    // A settled bot win goes on to the victory screen, or to the special one when it unlocked a
    // hard-bot streak tier (recorded before the settlement).
    LaunchedEffect(botState.economySettled) {
        if (!isBotMatch || !botState.economySettled || botState.didUserWin != true) return@LaunchedEffect
        val tier = localBotViewModel.streakTierUnlocked.value
        localBotViewModel.consumeStreakTier()
        val route = if (tier != null) {
            ScreenRoute.SpecialVictory.createRoute(tier.name, botState.winStreak)
        } else {
            ScreenRoute.Victory.createRoute(potSize = botState.economyDelta)
        }
        navController.navigate(route) { popUpTo(ScreenRoute.Home.route) }
    }
    // LAN and online games hand their exit to onGameFinished (back to the room); bot and quick
    // matches leave through onLeaveGame (to setup); onQuit is the premium upsell's way out.
    GameScreen(
        roomId = roomId,
        viewModel = hiltViewModel<GameViewModel>(),
        onGameFinished = {
            if (roomId.startsWith("match_lan_") || roomId.startsWith("match_online_")) {
                navController.popBackStack()
            }
        },
        onLeaveGame = {
            if (isBotMatch || isQuickMatch) {
                navController.navigate(ScreenRoute.Setup.route) {
                    // Clears everything above Home but keeps Home, so back from Setup lands on
                    // Home rather than the finished game.
                    popUpTo(ScreenRoute.Home.route) { inclusive = false }
                    launchSingleTop = true
                }
            }
        },
        onNavigateToSettings = { navController.navigate("settings") },
        onQuit = { navController.navigate("upgrade") },
        lanLobbyViewModel = lanLobbyViewModel,
        onlineLobbyViewModel = onlineLobbyViewModel,
        localBotViewModel = localBotViewModel,
        quickOnlineViewModel = quickOnlineViewModel,
    )
}
