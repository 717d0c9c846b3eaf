/*
 * Draws the Account block of the settings list: a section header, then a card whose rows depend on
 * whether the user is signed in. Nothing here opens a dialog or calls an account service directly.
 * Each button only sets one of the MutableState<Boolean> flags passed in, or calls
 * onSignOutConfirmed, so the caller owns those flags and reacts to them. isLoading disables the
 * edit and password controls and dims the edit icons to match.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.welrario.gangugu.R
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.presentation.settings.SettingsUiState
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard

/**
 * Header, small gap and card are emitted as siblings in the current lazy item, so they sit in
 * whatever layout wraps this item. All arguments go unchanged to the card content.
 */
@Composable
internal fun LazyItemScope.AccountSettingsSection(
    colorScheme: ColorScheme,
    spacing: GanguSpacing,
    isSignedIn: Boolean,
    isLoading: Boolean,
    onSignOutConfirmed: () -> Unit,
    showEditDisplayName: MutableState<Boolean>,
    effectiveDisplayName: String,
    showEditEmail: MutableState<Boolean>,
    uiState: State<SettingsUiState>,
    showChangePassword: MutableState<Boolean>,
    showSignOutConfirm: MutableState<Boolean>
) {
    Text(
        text = stringResource(R.string.settings_section_account),
        style = MaterialTheme.typography.labelSmall,
        color = colorScheme.secondary
    )
    Spacer(Modifier.height(spacing.small))
    GanguCard(modifier = Modifier.fillMaxWidth()) {
        AccountSettingsCardContent(spacing=spacing, isSignedIn=isSignedIn, isLoading=isLoading, onSignOutConfirmed=onSignOutConfirmed, showEditDisplayName=showEditDisplayName, colorScheme=colorScheme, effectiveDisplayName=effectiveDisplayName, showEditEmail=showEditEmail, uiState=uiState, showChangePassword=showChangePassword, showSignOutConfirm=showSignOutConfirm)
    }
}

/**
 * A signed-in user edits name and email, changes the password and signs out after a confirm. A
 * guest edits the local name, and onSignOutConfirmed (which opens Login) serves as the sign-in
 * button. Edits wait while isLoading, i.e. until the profile has loaded.
 */
@Composable
private fun AccountSettingsCardContent(
    spacing: GanguSpacing,
    isSignedIn: Boolean,
    isLoading: Boolean,
    onSignOutConfirmed: () -> Unit,
    showEditDisplayName: MutableState<Boolean>,
    colorScheme: ColorScheme,
    effectiveDisplayName: String,
    showEditEmail: MutableState<Boolean>,
    uiState: State<SettingsUiState>,
    showChangePassword: MutableState<Boolean>,
    showSignOutConfirm: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(spacing.small)) {
        // Shown for guests and signed-in users alike. The value is effectiveDisplayName exactly as
        // given, with no fallback here for an empty name.
        AccountValueRow(stringResource(R.string.settings_display_name_label), effectiveDisplayName, colorScheme) {
            IconButton(onClick = { showEditDisplayName.value = true }, enabled = !isLoading) {
                EditDisplayNameIcon(isLoading, colorScheme)
            }
        }
        if (isSignedIn) {
            AccountValueRow(
                stringResource(R.string.settings_email_label),
                uiState.value.email.ifBlank { stringResource(R.string.settings_email_not_set) },
                colorScheme
            ) {
                IconButton(onClick = { showEditEmail.value = true }, enabled = !isLoading) {
                    EditEmailIcon(isLoading, colorScheme)
                }
            }
            GanguButton(
                text = stringResource(R.string.settings_change_password),
                onClick = { showChangePassword.value = true },
                variant = ButtonVariant.SECONDARY,
                enabled = !isLoading,
                fullWidth = true
            )
            // Unlike the other controls, this button has no enabled flag, so it stays usable while
            // isLoading. It only raises the confirm flag, and signing out happens wherever that
            // flag is handled.
            GanguButton(
                text = stringResource(R.string.settings_sign_out),
                onClick = { showSignOutConfirm.value = true },
                variant = ButtonVariant.GHOST,
                fullWidth = true
            )
        } else {
            GanguButton(text = stringResource(R.string.settings_sign_in), onClick = onSignOutConfirmed, fullWidth = true)
        }
    }
}

/**
 * Label and value stack in a column with weight 1f, so they take all the width left after the
 * trailing action slot. The label is drawn at 70% alpha of onSurface so it sits visually below the
 * value.
 */
@Composable
private fun AccountValueRow(label: String, value: String, colors: ColorScheme, action: @Composable () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = colors.onSurface.copy(alpha = 0.7f), style = MaterialTheme.typography.labelMedium)
            Text(value, color = colors.onSurface, style = MaterialTheme.typography.bodyLarge)
        }
        action()
    }
}
