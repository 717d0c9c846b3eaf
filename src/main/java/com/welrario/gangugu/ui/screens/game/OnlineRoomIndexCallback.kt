package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.multiplayer.online.OnlineRoomState
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel

// Passes the captured room values and the picked index on to onOnlineRoomIndex.
class OnlineRoomIndexCallback(val number: Int, val firstState: MutableState<*>, val secondState: MutableState<*>, val thirdState: MutableState<*>, val fourthState: MutableState<*>, val roomState: OnlineRoomState, val viewModel: OnlineLobbyViewModel) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Here the picked index comes last, after roomState and viewModel. The four
        // MutableState<*> arguments compile in any order, so match onOnlineRoomIndex.
        return onOnlineRoomIndex(number, firstState, secondState, thirdState, fourthState, roomState, viewModel, index)
    }
}
