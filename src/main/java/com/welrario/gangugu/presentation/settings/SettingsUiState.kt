/*
 * Holds the settings screen's account details and preference flags, with defaults for a signed-out
 * user and the "en" language.
 */
package com.welrario.gangugu.presentation.settings

data class SettingsUiState(
    val isSignedIn: Boolean = false,
    val uid: String? = null,
    val displayName: String = "",
    val email: String = "",
    val language: String = "en",
    val soundEnabled: Boolean = true,
    val musicEnabled: Boolean = true,
    val hapticsEnabled: Boolean = true
)
