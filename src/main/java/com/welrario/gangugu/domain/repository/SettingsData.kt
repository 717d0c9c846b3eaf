/*
 * Pairs the chosen language with whether sound is enabled.
 */
package com.welrario.gangugu.domain.repository

data class SettingsData(
    val language: String,
    val soundEnabled: Boolean
)
