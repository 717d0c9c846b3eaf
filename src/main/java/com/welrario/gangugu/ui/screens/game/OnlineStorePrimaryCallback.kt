package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.presentation.store.StoreViewModel

// Passes the captured store values on to OnlineGameScreen_onExtendTimeClick.
class OnlineStorePrimaryCallback(val flag: Boolean, val number: Int, val storeViewModel: StoreViewModel, val firstState: MutableState<Int>, val secondState: MutableState<String>, val thirdState: MutableState<Int>, val fourthState: MutableState<Int>) : () -> Any? {
    override fun invoke(): Any? {
        // Unlike the room callbacks, this takes no index. Three of the states are MutableState<Int>, so keep
        // the order OnlineGameScreen_onExtendTimeClick declares.
        return OnlineGameScreen_onExtendTimeClick(flag, number, storeViewModel, firstState, secondState, thirdState, fourthState)
    }
}
