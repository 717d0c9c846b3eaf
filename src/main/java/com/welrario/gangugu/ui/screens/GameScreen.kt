/*
 * Routes a game room id to the matching game screen. The bot, quick online, LAN and online parsers
 * are tried in that order, and the first non-null result decides which screen is composed,
 * receiving the parsed values. Any id that none of them accepts falls through to the generic
 * screen.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel

import com.welrario.gangugu.feature.game.GameViewModel
import com.welrario.gangugu.feature.game.LocalBotGameViewModel
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.quickonline.QuickOnlineViewModel
import com.welrario.gangugu.ui.screens.game.GenericGameScreen
import com.welrario.gangugu.ui.screens.game.LanGameScreen
import com.welrario.gangugu.ui.screens.game.LocalBotGameScreen
import com.welrario.gangugu.ui.screens.game.OnlineGameScreen
import com.welrario.gangugu.ui.screens.game.components.parseBotMatchRoomId
import com.welrario.gangugu.ui.screens.game.components.parseLanMatchRoomId
import com.welrario.gangugu.ui.screens.game.components.parseOnlineMatchRoomId
import com.welrario.gangugu.ui.screens.game.components.parseQuickOnlineMatchRoomId

/**
 * If the caller omits the local bot view model, its default is obtained from Hilt, even when the
 * id is not a bot room.
 */
@Composable
fun GameScreen(
    roomId: String,
    viewModel: GameViewModel,
    onGameFinished: () -> Unit,
    onLeaveGame: () -> Unit = {},
    onNavigateToSettings: () -> Unit,
    onQuit: () -> Unit = {},
    lanLobbyViewModel: LanLobbyViewModel,
    onlineLobbyViewModel: OnlineLobbyViewModel,
    localBotViewModel: LocalBotGameViewModel = hiltViewModel(),
    quickOnlineViewModel: QuickOnlineViewModel? = null,
) {
    // A bot id gives grid size, difficulty and manual fill. It is checked first, so it wins if
    // more than one parser would accept the id.
    val botParams = parseBotMatchRoomId(roomId)
    if (botParams != null) {
        LocalBotGameScreen(
            gridSize = botParams.gridSize,
            difficulty = botParams.difficulty,
            manualFill = botParams.manualFill,
            localBotViewModel = localBotViewModel,
            onGameFinished = onGameFinished,
            onLeaveGame = onLeaveGame,
            onNavigateToSettings = onNavigateToSettings,
            onQuit = onQuit,
        )
        // Returning after each branch means only one screen is composed for this id.
        return
    }

    val quickOnlineRoomId = parseQuickOnlineMatchRoomId(roomId)
    if (quickOnlineRoomId != null) {
        // If the caller passes no quick online view model, one is obtained from Hilt instead.
        QuickOnlineGameScreen(
            quickOnlineRoomId = quickOnlineRoomId,
            onLeaveGame = onLeaveGame,
            onNavigateToSettings = onNavigateToSettings,
            onQuit = onQuit,
            viewModel = quickOnlineViewModel ?: hiltViewModel(),
        )
        return
    }

    val lanRoomId = parseLanMatchRoomId(roomId)
    if (lanRoomId != null) {
        // The LAN and online screens get only the finish and settings callbacks, not leave or
        // quit.
        LanGameScreen(
            lanRoomId = lanRoomId,
            lanLobbyViewModel = lanLobbyViewModel,
            onGameFinished = onGameFinished,
            onNavigateToSettings = onNavigateToSettings,
        )
        return
    }

    val onlineRoomId = parseOnlineMatchRoomId(roomId)
    if (onlineRoomId != null) {
        OnlineGameScreen(
            onlineRoomId = onlineRoomId,
            onlineLobbyViewModel = onlineLobbyViewModel,
            onGameFinished = onGameFinished,
            onNavigateToSettings = onNavigateToSettings,
        )
        return
    }

    // Fallback for ids that no parser accepts, driven by the shared game view model with the raw
    // id.
    GenericGameScreen(
        roomId = roomId,
        viewModel = viewModel,
        onGameFinished = onGameFinished,
        onNavigateToSettings = onNavigateToSettings,
    )
}
