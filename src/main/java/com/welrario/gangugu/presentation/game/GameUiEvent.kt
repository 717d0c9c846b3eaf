/*
 * Sealed set of player inputs from the game screen: cell taps and readiness.
 */
package com.welrario.gangugu.presentation.game

sealed class GameUiEvent {
    data class CellClicked(val number: Int) : GameUiEvent()
    object ReadyClicked : GameUiEvent()
}
