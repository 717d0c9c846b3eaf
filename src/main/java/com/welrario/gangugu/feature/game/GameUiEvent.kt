/*
 * UI actions on the game screen that the game view model handles.
 */
package com.welrario.gangugu.feature.game

sealed interface GameUiEvent {
    data class CellClicked(val number: Int) : GameUiEvent
    data object CallNumberClicked : GameUiEvent
}
