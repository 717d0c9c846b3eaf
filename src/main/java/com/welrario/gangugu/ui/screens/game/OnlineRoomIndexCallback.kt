package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel

// Passes the captured room values and the picked index on to OnlineGameScreen_onCellClick.
class OnlineRoomIndexCallback(val number: Int, val firstState: MutableState<Boolean>, val secondState: MutableState<List<Int>>, val thirdState: MutableState<Int>, val fourthState: MutableState<Board>, val roomState: OnlineRoomState, val viewModel: OnlineLobbyViewModel) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Here the picked index comes last, after roomState and viewModel, as
        // OnlineGameScreen_onCellClick expects.
        return OnlineGameScreen_onCellClick(number, firstState, secondState, thirdState, fourthState, roomState, viewModel, index)
    }
}
