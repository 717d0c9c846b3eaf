/*
 * Wraps an AuthViewModel and eight states into an object that can be passed as a no-argument
 * callback.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.runtime.MutableState
import com.welrario.gangugu.presentation.auth.AuthViewModel

/**
 * Compose helper that wires the LoginScreenLambda20 UI behavior.
 */
internal class LoginScreenLambda20(
    private val model: AuthViewModel,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
) : () -> Unit {
    /**
     * Each call forwards all nine constructor values, in declaration order, to
     * loginScreenAction20. Nothing is stored or changed here.
     */
    override fun invoke() = loginScreenAction20(model, state1, state2, state3, state4, state5, state6, state7, state8)
}
