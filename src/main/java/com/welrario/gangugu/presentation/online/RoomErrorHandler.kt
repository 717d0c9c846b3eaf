/*
 * Publishes a room operation error message to the view model unchanged.
 */
package com.welrario.gangugu.presentation.online

internal class RoomErrorHandler(
    private val viewModel: OnlineLobbyViewModel
) {
    suspend fun handle(message: String) {
        viewModel._roomOperationError.value = message
    }
}
