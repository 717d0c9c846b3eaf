package com.welrario.gangugu.ui.screens.game

import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel

// Passes the captured room values and the picked index on to OnlineGameScreen_onNumberClick.
class OnlineRoomSelectionCallback(val roomState: OnlineRoomState, val flag: Boolean, val selection: Set<Int>, val viewModel: OnlineLobbyViewModel, val otherFlag: Boolean) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // flag and otherFlag are both Boolean, so swapping them compiles silently. Keep the order
        // OnlineGameScreen_onNumberClick expects.
        return OnlineGameScreen_onNumberClick(roomState, flag, selection, viewModel, otherFlag, index)
    }
}
