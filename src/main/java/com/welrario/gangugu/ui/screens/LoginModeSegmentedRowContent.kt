/*
 * Renders two segmented buttons bound to one boolean state: true selects "Local" and false selects
 * "Google", so only one is selected at a time. Clicking a button writes its value back to the
 * state, which recomposes both buttons.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Segmented buttons that switch the login mode state.
 */
internal class LoginModeSegmentedRowContent(
    private val loginModeState: MutableState<Boolean>,
) {

    /**
     * As an extension on the row scope, it can only be called inside a
     * SingleChoiceSegmentedButtonRow.
     */
    @Composable
    fun SingleChoiceSegmentedButtonRowScope.LoginModeOptions() {
            SegmentedButton(
                selected      = isLoginMode(loginModeState),
                onClick = { setLoginMode(loginModeState, true) },
                shape         = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
                label         = { Text("👤Local") },
            )
            // Its selected flag is the negation of the first button's, which keeps the two
            // mutually exclusive.
            SegmentedButton(
                selected      = !isLoginMode(loginModeState),
                onClick = { setLoginMode(loginModeState, false) },
                shape         = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
                label         = { Text("☁️Google") },
            )
        }
}

private fun isLoginMode(state: MutableState<Boolean>): Boolean = state.value

private fun setLoginMode(state: MutableState<Boolean>, loginMode: Boolean) { state.value = loginMode }
