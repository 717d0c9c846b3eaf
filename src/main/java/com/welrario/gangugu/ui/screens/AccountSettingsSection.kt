package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.welrario.gangugu.R
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.presentation.settings.SettingsUiState
import com.welrario.gangugu.ui.components.GanguCard

/**
 * Same header, gap and full-width card layout as the general section. Every account flag and
 * callback passes unchanged to the card content.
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
    // spacing.small separates the header from its card, matching the general section.
    Spacer(Modifier.height(spacing.small))
    GanguCard(modifier = Modifier.fillMaxWidth()) {
        // uiState is passed as State, not its value, so reads happen inside the card content.
        AccountSettingsCardContent(spacing=spacing, isSignedIn=isSignedIn, isLoading=isLoading, onSignOutConfirmed=onSignOutConfirmed, showEditDisplayName=showEditDisplayName, colorScheme=colorScheme, effectiveDisplayName=effectiveDisplayName, showEditEmail=showEditEmail, uiState=uiState, showChangePassword=showChangePassword, showSignOutConfirm=showSignOutConfirm)
    }
}
