package com.welrario.gangugu.ui.components

/**
 * 5가지 변형.
 */
enum class ButtonVariant { PRIMARY, SECONDARY, TERTIARY, GHOST, DESTRUCTIVE }
