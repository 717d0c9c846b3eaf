package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.presentation.store.StoreViewModel

// Passes the captured store values on to onOnlineStoreSecondary.
class OnlineStoreSecondaryCallback(val flag: Boolean, val number: Int, val storeViewModel: StoreViewModel, val firstState: MutableState<*>, val secondState: MutableState<*>, val thirdState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        // It captures the same values as the primary callback except the fourth state. Arguments
        // must follow onOnlineStoreSecondary's order.
        return onOnlineStoreSecondary(flag, number, storeViewModel, firstState, secondState, thirdState)
    }
}
