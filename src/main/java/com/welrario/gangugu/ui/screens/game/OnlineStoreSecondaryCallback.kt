package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.presentation.store.StoreViewModel

// Passes the captured store values on to OnlineGameScreen_onSpyClick.
class OnlineStoreSecondaryCallback(val flag: Boolean, val number: Int, val storeViewModel: StoreViewModel, val firstState: MutableState<String>, val secondState: MutableState<String?>, val thirdState: MutableState<Boolean>) : () -> Any? {
    override fun invoke(): Any? {
        // It captures the same values as the primary callback except the fourth state. Arguments
        // must follow OnlineGameScreen_onSpyClick's order.
        return OnlineGameScreen_onSpyClick(flag, number, storeViewModel, firstState, secondState, thirdState)
    }
}
