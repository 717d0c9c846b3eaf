/*
 * Renders the guest display-name field inside a column and, when a validation message is set,
 * shows it below in the theme's error colour. The caller owns both states: this code writes typed
 * text back and can clear the message, but never sets one.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.ui.components.GanguTextField

@Composable
private fun ColumnScope.LoginScreenGuestNameContent(
    spacing: GanguSpacing,
    guestDisplayName: MutableState<String>,
    guestNameError: MutableState<String?>
) {
    GanguTextField(
        value = guestDisplayName.value,
        onValueChange = {
            guestDisplayName.value = it
            // Clear the error as soon as a non-blank name is typed
            if (guestNameError.value != null && it.isNotBlank()) {
                guestNameError.value = null
            }
        },
        label = "Display Name",
        modifier = Modifier.fillMaxWidth(),
        placeholder = "Enter a name to show others"
    )
    // The spacer and message appear only while the error state holds text; typing only whitespace
    // leaves an existing message showing.
    if (guestNameError.value != null) {
        Spacer(Modifier.height(spacing.small))
        Text(
            text = guestNameError.value.orEmpty(),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error
        )
    }
}
