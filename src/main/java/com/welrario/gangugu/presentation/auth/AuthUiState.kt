package com.welrario.gangugu.presentation.auth

/**
 * isNewUser marks a first Google sign-in, whose account must still get a password (googleEmail
 * names it); resetEmailSent shows the reset notice.
 */
data class AuthUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val resetEmailSent: Boolean = false,
    val isNewUser: Boolean = false,
    val googleEmail: String? = null,
)
