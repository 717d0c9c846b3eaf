package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel

// Passes the captured lobby values and the picked index on to fillGridCell.
class LanLobbyIndexCallback(val number: Int, val viewModel: LanLobbyViewModel, val firstState: MutableState<Boolean>, val secondState: MutableState<List<Int>>, val thirdState: MutableState<Int>, val fourthState: MutableState<Board>, val fifthState: MutableState<Boolean>) : (Int) -> Any? {
    /**
     * Argument order must match fillGridCell. The first and fifth states are both
     * MutableState<Boolean>, so swapping those two still compiles.
     */
    override fun invoke(index: Int): Any? {
        return fillGridCell(number, viewModel, firstState, secondState, thirdState, fourthState, fifthState, index)
    }
}
