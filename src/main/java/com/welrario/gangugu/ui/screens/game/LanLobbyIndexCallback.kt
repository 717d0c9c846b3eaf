package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel

// Passes the captured lobby values and the picked index on to onLanLobbyIndex.
class LanLobbyIndexCallback(val number: Int, val viewModel: LanLobbyViewModel, val firstState: MutableState<*>, val secondState: MutableState<*>, val thirdState: MutableState<*>, val fourthState: MutableState<*>, val fifthState: MutableState<*>) : (Int) -> Any? {
    /**
     * Argument order must match onLanLobbyIndex. All five states are MutableState<*>, so swapping
     * any two still compiles.
     */
    override fun invoke(index: Int): Any? {
        return onLanLobbyIndex(number, viewModel, firstState, secondState, thirdState, fourthState, fifthState, index)
    }
}
