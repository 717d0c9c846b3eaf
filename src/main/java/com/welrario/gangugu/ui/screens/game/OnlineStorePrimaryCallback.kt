package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.presentation.store.StoreViewModel

// Passes the captured store values on to onOnlineStorePrimary.
class OnlineStorePrimaryCallback(val flag: Boolean, val number: Int, val storeViewModel: StoreViewModel, val firstState: MutableState<*>, val secondState: MutableState<*>, val thirdState: MutableState<*>, val fourthState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        // Unlike the room callbacks, this takes no index. The four states share a type, so keep
        // the order onOnlineStorePrimary declares.
        return onOnlineStorePrimary(flag, number, storeViewModel, firstState, secondState, thirdState, fourthState)
    }
}
