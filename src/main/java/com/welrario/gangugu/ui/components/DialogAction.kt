package com.welrario.gangugu.ui.components

/**
 * Only label and onClick are required; an action defaults to primary and not loading.
 */
data class DialogAction(
    val label: String = "",
    val onClick: () -> Unit,
    val variant: ButtonVariant = ButtonVariant.PRIMARY,
    val loading: Boolean = false,
    // Some callers name the label text; GanguDialog shows this one.
    val text: String = label,
)
