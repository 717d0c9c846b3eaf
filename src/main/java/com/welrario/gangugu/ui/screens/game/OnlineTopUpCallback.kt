package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel

// Passes the captured lobby and top-up values on to onOnlineTopUp.
class OnlineTopUpCallback(val number: Int, val viewModel: OnlineLobbyViewModel, val state: State<*>, val topUpViewModel: TopUpViewModel, val firstState: MutableState<*>, val action: () -> Unit, val secondState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        // It is called with no arguments. action is passed on to onOnlineTopUp uninvoked, together
        // with the captured states, in that function's parameter order.
        return onOnlineTopUp(number, viewModel, state, topUpViewModel, firstState, action, secondState)
    }
}
