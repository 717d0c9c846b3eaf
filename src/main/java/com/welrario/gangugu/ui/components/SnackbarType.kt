/*
 * Lists the three snackbar kinds: info, success and error.
 */
package com.welrario.gangugu.ui.components

enum class SnackbarType {
    INFO,
    SUCCESS,
    ERROR,
}
