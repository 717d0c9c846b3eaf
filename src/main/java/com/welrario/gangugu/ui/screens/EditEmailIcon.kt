/*
 * Edit icon for the email row. It is tinted primary normally, and onSurface at 30% alpha while
 * isLoading, matching the disabled button that wraps it.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun EditEmailIcon(isLoading: Boolean, colorScheme: ColorScheme) {
    Icon(Icons.Rounded.Edit, "Edit Email", tint = if (isLoading) colorScheme.onSurface.copy(alpha=0.3f) else colorScheme.primary)
}
