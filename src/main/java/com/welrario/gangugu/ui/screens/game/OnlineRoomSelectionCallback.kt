package com.welrario.gangugu.ui.screens.game

import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel

// Passes the captured room values and the picked index on to onOnlineRoomSelection.
class OnlineRoomSelectionCallback(val roomState: OnlineRoomState, val flag: Boolean, val selection: Set<*>, val viewModel: OnlineLobbyViewModel, val otherFlag: Boolean) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // flag and otherFlag are both Boolean, so swapping them compiles silently. Keep the order
        // onOnlineRoomSelection expects.
        return onOnlineRoomSelection(roomState, flag, selection, viewModel, otherFlag, index)
    }
}
