package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.multiplayer.lan.LanRoomState
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel

// Passes the captured room values and the picked index on to onLanRoomIndex.
class LanRoomIndexCallback(val roomState: LanRoomState, val flag: Boolean, val viewModel: LanLobbyViewModel, val firstState: MutableState<*>, val secondState: MutableState<*>, val thirdState: MutableState<*>) : (Int) -> Any? {
    /**
     * The three states are all MutableState<*>, so the compiler accepts them in any order. Keep
     * onLanRoomIndex's order, with index last.
     */
    override fun invoke(index: Int): Any? {
        return onLanRoomIndex(roomState, flag, viewModel, firstState, secondState, thirdState, index)
    }
}
