/*
 * Holds every value the settings list needs. When invoked with a LazyListScope, it forwards them
 * all by name, together with that scope, to settingsLazyListContent. As a Function1<LazyListScope,
 * Unit>, it fits where a LazyListScope.() -> Unit content lambda is expected.
 */
package com.welrario.gangugu.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.presentation.settings.SettingsUiState
import com.welrario.gangugu.presentation.settings.SettingsViewModel

/**
 * Plain Boolean and String fields are fixed at construction, so changes to them need a new
 * instance. The MutableState and State fields stay live, so writes to them are seen by the list.
 */
class SettingsLazyListContentAction(
    private val isLoading: Boolean,
    private val colorScheme: ColorScheme,
    private val spacing: GanguSpacing,
    private val isSignedIn: Boolean,
    private val showEditDisplayName: MutableState<Boolean>,
    private val effectiveDisplayName: String,
    private val soundEnabled: Boolean,
    private val viewModel: SettingsViewModel,
    private val musicEnabled: Boolean,
    private val hapticsEnabled: Boolean,
    private val isPremiumUser: Boolean,
    private val onSignOutConfirmed: () -> Unit,
    private val showEditEmail: MutableState<Boolean>,
    private val effectiveEmail: String,
    private val showChangePassword: MutableState<Boolean>,
    private val uiState: State<SettingsUiState>,
    private val showSignOutConfirm: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val context: Context,
    private val onDeleteAccount: () -> Unit,
    private val showLanguageDialog: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    /**
     * Arguments go by name, so the constructor order need not match the parameter order of
     * settingsLazyListContent.
     */
    override fun invoke(scope: LazyListScope) = com.welrario.gangugu.ui.screens.settingsLazyListContent(isLoading=isLoading, colorScheme=colorScheme, spacing=spacing, isSignedIn=isSignedIn, showEditDisplayName=showEditDisplayName, effectiveDisplayName=effectiveDisplayName, soundEnabled=soundEnabled, viewModel=viewModel, musicEnabled=musicEnabled, hapticsEnabled=hapticsEnabled, isPremiumUser=isPremiumUser, onSignOutConfirmed=onSignOutConfirmed, showEditEmail=showEditEmail, effectiveEmail=effectiveEmail, showChangePassword=showChangePassword, uiState=uiState, showSignOutConfirm=showSignOutConfirm, showDeleteDialog=showDeleteDialog, context=context, onDeleteAccount=onDeleteAccount, showLanguageDialog=showLanguageDialog, scope=scope)
}
