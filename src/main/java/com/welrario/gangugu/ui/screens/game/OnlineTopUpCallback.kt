package com.welrario.gangugu.ui.screens.game

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel

// Passes the captured lobby and top-up values on to OnlineGameScreen_onPlayAgain.
class OnlineTopUpCallback(val number: Int, val viewModel: OnlineLobbyViewModel, val state: State<Long>, val topUpViewModel: TopUpViewModel, val firstState: MutableState<String>, val action: () -> Unit, val secondState: MutableState<Boolean>) : () -> Any? {
    override fun invoke(): Any? {
        // It is called with no arguments. action is passed on to OnlineGameScreen_onPlayAgain uninvoked, together
        // with the captured states, in that function's parameter order.
        return OnlineGameScreen_onPlayAgain(number, viewModel, state, topUpViewModel, firstState, action, secondState)
    }
}
