package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel

// Passes the captured room values and the picked index on to handleNumberClick.
class LanRoomIndexCallback(val roomState: LanRoomState, val flag: Boolean, val viewModel: LanLobbyViewModel, val firstState: MutableState<Set<Int>>, val secondState: MutableState<Int?>, val thirdState: MutableState<String?>) : (Int) -> Any? {
    /**
     * Keep handleNumberClick's order, with index last.
     */
    override fun invoke(index: Int): Any? {
        return handleNumberClick(roomState, flag, viewModel, firstState, secondState, thirdState, index)
    }
}
