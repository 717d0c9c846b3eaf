package com.welrario.gangugu.ui.components

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows [message] as a snackbar without suspending the caller, which may be a click handler.
 */
fun SnackbarHostState.showErrorAsync(scope: CoroutineScope, message: String) {
    scope.launch { showSnackbar(message) }
}
