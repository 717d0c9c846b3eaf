/*
 * Edit icon for the display-name row. It is tinted primary normally, and onSurface at 30% alpha
 * while isLoading, matching the disabled button around it.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun EditDisplayNameIcon(isLoading: Boolean, colorScheme: ColorScheme) {
    Icon(Icons.Rounded.Edit, "Edit Display Name", tint = if (isLoading) colorScheme.onSurface.copy(alpha=0.3f) else colorScheme.primary)
}
