/*
 * Wraps the quick-hint response handling as a plain function value. At construction it captures
 * the store model, snackbar host, coroutine scope, board, match state and several Compose states.
 * Each call passes them, together with the incoming result, to handleQuickHintResult.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.welrario.gangugu.data.online.QuickHintApiResult
import com.welrario.gangugu.domain.model.Board
import com.welrario.gangugu.multiplayer.quickonline.QuickOnlineMatchState
import com.welrario.gangugu.presentation.store.StoreViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * The lettered states map by position to the handler's named roles: in-flight flag, used hints,
 * logged-in member, colour mapping and hint result. Because every one is star-typed, swapping
 * constructor arguments still compiles but routes the wrong state into a role.
 */
class QuickHintResultCallback(
    private val model: StoreViewModel,
    private val snackbarHostState: SnackbarHostState,
    private val scope: CoroutineScope,
    private val stateA: MutableState<*>,
    private val stateB: MutableState<*>,
    private val board: Board,
    private val matchState: QuickOnlineMatchState,
    private val set: Set<*>,
    private val stateC: MutableState<*>,
    private val stateD: State<*>,
    private val stateE: MutableState<*>
) : (QuickHintApiResult) -> Unit {
    override fun invoke(result: QuickHintApiResult) {
        handleQuickHintResult(
            model = model,
            snackbarHostState = snackbarHostState,
            scope = scope,
            requestInFlight = stateA,
            usedHintsThisMatch = stateB,
            board = board,
            matchState = matchState,
            dismissedHiddenCells = set,
            isLoggedInMember = stateC,
            onlineColorToGameColor = stateD,
            hintResult = stateE,
            result = result
        )
    }
}
