/*
 * Renders the settings screen: a header row with a back button, a lazy list of settings sections,
 * and the dialogs those sections open. Preferences come from SettingsViewModel, while the
 * signed-in user, profile, account actions and errors come from AuthViewModel. Dialog visibility
 * is kept in MutableState flags created here and handed to the sections. A section opens a dialog
 * by setting its flag to true, and the dialog blocks at the end of SettingsScreen close it by
 * setting the flag back to false. Guests have no signed-in user, so their display name is read
 * from and written to the local guest account through GuestAccountManager instead of the view
 * model.
 */
package com.welrario.gangugu.ui.screens

import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.core.os.LocaleListCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.R
import com.welrario.gangugu.core.config.LegalUrls
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.settings.SettingsViewModel
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.DialogAction
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.components.GanguErrorDialog
import com.welrario.gangugu.ui.components.GanguConfirmDialog
import com.welrario.gangugu.ui.components.GanguTextField
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * onAccountDeleted defaults to onSignOutConfirmed, so a caller that passes no separate handler
 * gets the same navigation after a deletion as after a sign-out. onContactSupport defaults to a
 * no-op.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onSignOutConfirmed: () -> Unit,
    onAccountDeleted: () -> Unit = onSignOutConfirmed,
    onContactSupport: () -> Unit = {},
    onNavigateToAbout: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    // A second view model from Hilt, separate from the settings one; every auth-related read and
    // action below goes through it.
    val authModel: AuthViewModel = hiltViewModel()
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    // Kept as a State too: the account section reads it inside its card.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    // Each collectAsState recomposes the screen when its flow emits, so the dialogs and sections
    // always see the latest auth, user and profile values.
    val authState by authModel.uiState.collectAsState()
    val currentUser by authModel.currentUser.collectAsState()
    val currentProfile by authModel.currentProfile.collectAsState()

    val soundEnabled = uiState.soundEnabled
    val musicEnabled = uiState.musicEnabled
    val hapticsEnabled = uiState.hapticsEnabled
    val languageTag = uiState.language
    // The stored tag holds only the base code because the language dialog passes
    // tag.substringBefore("-") to updateLanguage. Picking "zh-CN" stores "zh", which matches here
    // and shows 简体中文; picking "pt-BR" stores "pt" and shows Português (Brasil). Any tag not
    // listed, including an empty one, falls back to the English label.
    val languageDisplayName =
        when (languageTag.lowercase(Locale.ROOT)) {
            "es" -> "Español"
            "fr" -> "Français"
            "de" -> "Deutsch"
            "zh" -> "简体中文"
            "pt" -> "Português (Brasil)"
            "hi" -> "हिन्दी"
            "id" -> "Bahasa Indonesia"
            "ar" -> "العربية"
            "ru" -> "Русский"
            "tr" -> "Türkçe"
            "am" -> "አማርኛ"
            else -> "English"
        }
    // Handed to GeneralSettingsSection as the MutableState itself so that section can open the
    // language dialog, which reads it through .value further down.
    val showLanguageDialog = remember { mutableStateOf(false) }
    val showEmailSentDialog = remember { mutableStateOf(false) }

    // The account section opens these dialogs by writing to the MutableState objects it receives.
    val showEditName = remember { mutableStateOf(false) }
    val showEmail = remember { mutableStateOf(false) }
    val showPassword = remember { mutableStateOf(false) }
    val showSignOut = remember { mutableStateOf(false) }
    // These delegated vars read and write the same MutableState objects that are passed to
    // AccountSettingsSection, so a write from the section and a write from a dialog here always
    // agree.
    var showEditNameDialog by showEditName
    var showEmailDialog by showEmail
    var showPasswordDialog by showPassword
    var showSignOutDialog by showSignOut
    // Passed to DeleteAccountItem, which can only set it for signed-in users because that item is
    // added only when isSignedIn is true.
    val showDeleteAccountDialog = remember { mutableStateOf(false) }
    // Keyed on the view model's display name, so when a new name is emitted, remember recomputes
    // and any unsaved edit is replaced; a blank name starts the field at "Player".
    var editName by remember(uiState.displayName) {
        mutableStateOf(uiState.displayName.ifBlank { "Player" })
    }
    // Keyed on the stored email the same way, so a new email from the view model resets the field.
    var editEmail by remember(uiState.email) { mutableStateOf(uiState.email) }
    // Not keyed, so the password typed in the email dialog stays in this state across
    // recompositions for as long as the screen is composed.
    var emailPassword by remember { mutableStateOf("") }
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // Remembered so the guest account flow is created once for this screen rather than on every
    // recomposition.
    val guestAccountFlow = remember { GuestAccountManager.guestAccountFlow(context) }
    // The save button's onClick is not a suspend context, so the guest name write is launched on
    // this main-dispatcher scope.
    val scope = remember { CoroutineScope(Dispatchers.Main) }
    var guestDisplayName by remember { mutableStateOf<String?>(null) }

    // Runs once for the screen's lifetime in composition; collectLatest drops unfinished handling
    // of an older emission. A null account clears the cached name, which makes the header fall
    // back to "Guest".
    LaunchedEffect(Unit) {
        guestAccountFlow.collectLatest { account ->
            guestDisplayName = account?.displayName
        }
    }

    // Signed-in status comes from the auth model's current user, not from the settings state.
    val isSignedIn = currentUser != null
    // True when auth reports a user but the settings state still has no uid, name or email. Both
    // the general and account sections receive this as isLoading.
    val isUnnamedGuest =
        isSignedIn && uiState.uid == null && uiState.displayName.isBlank() && uiState.email.isBlank()
    // A null profile counts as not GOLD.
    val isGold = currentProfile?.accountType == AccountType.GOLD

    // Signed-in users show their profile name, guests the locally cached one
    val displayName = if (isSignedIn) {
        uiState.displayName.ifBlank { "Player" }
    } else {
        guestDisplayName ?: "Guest"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(spacing.large),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = {
                SoundManager.play(SoundEffect.CLICK)
                onBack()
            }) {
                Icon(
                    Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = stringResource(R.string.settings_back_content_description),
                    tint = colors.onBackground
                )
            }
            Spacer(modifier = Modifier.width(spacing.medium))
            Text(
                stringResource(R.string.settings_title),
                color = colors.onBackground,
                style = MaterialTheme.typography.headlineSmall
            )
        }

        // Each section is its own lazy item with spacing.large between items; the delete row is
        // inserted only for signed-in users, so guests see one item fewer.
        LazyColumn(
            contentPadding = PaddingValues(spacing.large),
            verticalArrangement = Arrangement.spacedBy(spacing.large)
        ) {
            item {
                GeneralSettingsSection(
                    colorScheme = colors,
                    spacing = spacing,
                    isLoading = isUnnamedGuest,
                    showLanguageDialog = showLanguageDialog,
                    currentLanguageLabel = languageDisplayName,
                    soundEnabled = soundEnabled,
                    viewModel = viewModel,
                    musicEnabled = musicEnabled,
                    hapticsEnabled = hapticsEnabled
                )
            }

            item {
                SettingsBannerAdSection(isGold)
            }

            item {
                // Receives the four account-dialog flags and the settings state holder; setting
                // any flag to true makes the matching block below show its dialog.
                AccountSettingsSection(
                    colorScheme = colors,
                    spacing = spacing,
                    isSignedIn = isSignedIn,
                    isLoading = isUnnamedGuest,
                    onSignOutConfirmed = onSignOutConfirmed,
                    showEditDisplayName = showEditName,
                    effectiveDisplayName = displayName,
                    showEditEmail = showEmail,
                    uiState = uiStateHolder,
                    showChangePassword = showPassword,
                    showSignOutConfirm = showSignOut
                )
            }

            item {
                SupportCard(colors = colors, spacing = spacing, context = context, onContactSupport = onContactSupport)
            }

            if (isSignedIn) {
                item {
                    DeleteAccountItem(spacing = spacing, showDeleteAccountConfirm = showDeleteAccountDialog)
                }
            }

            item {
                AboutItem(colorScheme = colors, spacing = spacing, context = context, onNavigateToAbout = onNavigateToAbout)
            }

            item {
                AppInfoItem(spacing = spacing, colorScheme = colors)
            }
        }
    }

    // While the edit-name flag is true, this block shows the dialog with the editable name.
    if (showEditNameDialog) {
        // Guests start from their locally cached name when one is stored.
        LaunchedEffect(showEditNameDialog, guestDisplayName) {
            if (!isSignedIn) {
                guestDisplayName?.let { editName = it }
            }
        }
        GanguDialog(
            title = stringResource(R.string.settings_edit_display_name_title),
            onDismiss = { showEditNameDialog = false },
            confirmAction = DialogAction(
                label = stringResource(R.string.settings_save),
                onClick = {
                    if (isSignedIn) {
                        // Signed-in users send the text as typed to the view model; only the guest
                        // branch trims it.
                        viewModel.updateDisplayName(editName)
                    } else {
                        // Guests keep their name in the locally stored guest account
                        val trimmed = editName.trim()
                        // A guest name that is empty after trimming, such as "   ", is not saved,
                        // yet the dialog still closes.
                        if (trimmed.isNotEmpty()) {
                            scope.launch {
                                val account = GuestAccountManager.getGuestAccount(context)
                                // When no guest account is stored, nothing is written; otherwise
                                // the account is upserted with its existing id and the trimmed
                                // name.
                                if (account != null) {
                                    GuestAccountManager.upsertGuestAccount(
                                        context,
                                        account.id,
                                        trimmed
                                    )
                                }
                            }
                        }
                    }
                    showEditNameDialog = false
                }
            )
        ) {
            GanguTextField(
                value = editName,
                onValueChange = { editName = it },
                label = stringResource(R.string.settings_name_field_label)
            )
        }
    }

    if (showEmailDialog) {
        // Each time the dialog opens, or the stored email changes while it is open, the field is
        // reset to the current email, so text left over from an earlier opening is dropped.
        LaunchedEffect(showEmailDialog, uiState.email) {
            if (showEmailDialog) {
                editEmail = uiState.email
            }
        }
        // Confirm sends the new email and the current password to the auth model, closes this
        // dialog and opens the "verification sent" dialog in the same click, without waiting for
        // the request. If the auth model sets an error message, the error dialog at the end shows
        // it as well.
        GanguDialog(
            title = stringResource(R.string.settings_edit_email_title),
            onDismiss = { showEmailDialog = false },
            description = stringResource(R.string.settings_edit_email_description),
            confirmAction = DialogAction(
                label = stringResource(R.string.settings_send_verification),
                onClick = {
                    authModel.requestEmailChange(editEmail, emailPassword)
                    showEmailDialog = false
                    showEmailSentDialog.value = true
                }
            )
        ) {
            GanguTextField(
                value = editEmail,
                onValueChange = { editEmail = it },
                label = stringResource(R.string.settings_new_email_label),
                placeholder = if (uiState.email.isNotBlank()) {
                    uiState.email
                } else {
                    stringResource(R.string.settings_new_email_placeholder)
                }
            )
            Spacer(modifier = Modifier.height(spacing.small))
            GanguTextField(
                value = emailPassword,
                onValueChange = { emailPassword = it },
                label = stringResource(R.string.settings_current_password_label),
                placeholder = stringResource(R.string.settings_current_password_placeholder),
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
            )
        }
    }

    // This state is remembered inside the if-block, so it leaves composition when the dialog
    // closes. The next opening starts again at step 1 with all three fields empty.
    if (showPasswordDialog) {
        // Step 1 asks for the current password, step 2 for the new one
        var pwStep by remember { mutableStateOf(1) }
        var oldPassword by remember { mutableStateOf("") }
        var newPassword by remember { mutableStateOf("") }
        var confirmPassword by remember { mutableStateOf("") }
        // At step 1 the confirm button only moves to step 2 and its label changes from Next to
        // Save; nothing is checked until step 2 sends all three values.
        GanguDialog(
            title = stringResource(R.string.settings_change_password_title),
            onDismiss = { showPasswordDialog = false },
            confirmAction = DialogAction(
                label = stringResource(if (pwStep == 1) R.string.settings_next else R.string.settings_save),
                onClick = {
                    if (pwStep == 1) pwStep = 2 else {
                        authModel.changePasswordFromSettings(oldPassword, newPassword, confirmPassword)
                        showPasswordDialog = false
                    }
                }
            )
        ) {
            // Only one step's fields are shown at a time, but oldPassword stays in state while
            // step 2 is filled in, because it is needed for the final call.
            if (pwStep == 1) {
                GanguTextField(
                    value = oldPassword,
                    onValueChange = { oldPassword = it },
                    label = stringResource(R.string.settings_current_password_field),
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    keyboardActions = KeyboardActions(
                        onDone = { focusManager.clearFocus() }
                    )
                )
            } else {
                GanguTextField(
                    value = newPassword,
                    onValueChange = { newPassword = it },
                    label = stringResource(R.string.settings_new_password_field),
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                )
                Spacer(modifier = Modifier.height(spacing.small))
                GanguTextField(
                    value = confirmPassword,
                    onValueChange = { confirmPassword = it },
                    label = stringResource(R.string.settings_confirm_password_field),
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    keyboardActions = KeyboardActions(
                        onDone = { focusManager.clearFocus() }
                    )
                )
            }
        }
    }

    // The flag is cleared before onSignOutConfirmed runs, so the dialog is already gone when the
    // caller navigates.
    if (showSignOutDialog) {
        GanguConfirmDialog(
            title = stringResource(R.string.settings_sign_out_title),
            description = stringResource(R.string.settings_sign_out_confirm),
            confirmLabel = stringResource(R.string.settings_yes),
            onConfirm = {
                showSignOutDialog = false
                onSignOutConfirmed()
            },
            onDismiss = { showSignOutDialog = false },
            isDestructive = true
        )
    }

    // Two entries carry a region ("pt-BR", "zh-CN"): the full tag goes to the app locale, while
    // the view model gets only the part before "-".
    if (showLanguageDialog.value) {
        val langs = listOf(
            "en" to R.string.settings_language_english,
            "es" to R.string.settings_language_spanish,
            "pt-BR" to R.string.settings_language_portuguese,
            "hi" to R.string.settings_language_hindi,
            "id" to R.string.settings_language_indonesian,
            "ar" to R.string.settings_language_arabic,
            "ru" to R.string.settings_language_russian,
            "tr" to R.string.settings_language_turkish,
            "fr" to R.string.settings_language_french,
            "de" to R.string.settings_language_german,
            "zh-CN" to R.string.settings_language_chinese,
            "am" to R.string.settings_language_amharic,
        )
        GanguDialog(
            title = stringResource(R.string.settings_language_dialog_title),
            onDismiss = { showLanguageDialog.value = false }
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(spacing.small)) {
                // Each button sets the application locales through AppCompatDelegate using the
                // full tag, records the base code in the view model and closes the dialog.
                langs.forEach { (tag, labelRes) ->
                    GanguButton(
                        text = stringResource(labelRes),
                        onClick = {
                            AppCompatDelegate.setApplicationLocales(
                                LocaleListCompat.forLanguageTags(tag)
                            )
                            // The view model keeps only the base language code
                            viewModel.updateLanguage(tag.substringBefore("-"))
                            showLanguageDialog.value = false
                        },
                        fullWidth = true
                    )
                }
            }
        }
    }

    // The message is built from editEmail, the address that was just submitted.
    if (showEmailSentDialog.value) {
        GanguErrorDialog(
            title = stringResource(R.string.settings_verify_email_title),
            message = stringResource(R.string.settings_verify_email_sent, editEmail),
            onDismiss = { showEmailSentDialog.value = false }
        )
    }

    // The flag is cleared first, then onAccountDeleted is passed to deleteAccount as a callback,
    // so navigation happens only when the auth model invokes it.
    if (showDeleteAccountDialog.value) {
        GanguConfirmDialog(
            title = "Delete Account",
            description = "This action is permanent and cannot be undone. All your data, coins, and progress will be lost.",
            confirmLabel = "Delete",
            onConfirm = {
                showDeleteAccountDialog.value = false
                authModel.deleteAccount { onAccountDeleted() }
            },
            onDismiss = { showDeleteAccountDialog.value = false },
            isDestructive = true
        )
    }

    // Stays visible while the auth state has an error. Dismissing calls clearError, and the dialog
    // disappears once the auth state emits without an error. The ?: "" is needed because a
    // delegated property cannot be smart-cast after the null check.
    if (authState.errorMessage != null) {
        GanguErrorDialog(
            title = "Account",
            message = authState.errorMessage ?: "",
            onDismiss = { authModel.clearError() }
        )
    }
}

/**
 * Builds a Custom Tabs intent with default settings and opens the parsed URL in it, using the
 * given context.
 */
private fun openCustomTab(context: android.content.Context, url: String) {
    val customTabsIntent = CustomTabsIntent.Builder().build()
    customTabsIntent.launchUrl(context, Uri.parse(url))
}

/** Support opens the support page in a Custom Tab and then tells the caller. */
@Composable
private fun SupportCard(
    colors: ColorScheme,
    spacing: GanguSpacing,
    context: android.content.Context,
    onContactSupport: () -> Unit
) {
    GanguCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(spacing.small)) {
            Text(
                stringResource(R.string.settings_contact),
                color = colors.onSurface.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodySmall
            )
            // The support page is opened first and only then is onContactSupport called, so with
            // the default no-op the button only opens the tab.
            GanguButton(
                text = "Support",
                onClick = {
                    openCustomTab(context, LegalUrls.support)
                    onContactSupport()
                },
                variant = ButtonVariant.SECONDARY,
                fullWidth = true
            )
        }
    }
}
