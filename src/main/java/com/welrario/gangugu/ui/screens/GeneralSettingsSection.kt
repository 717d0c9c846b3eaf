/*
 * Draws the General block of the settings list: a section header, then a card with three switches
 * and a language row. Switch positions come from the soundEnabled, musicEnabled and hapticsEnabled
 * values passed in. Toggles go to the matching SettingsViewModel update call, so the shown state
 * changes only when the caller passes a new value back in. The language row only sets
 * showLanguageDialog; the language list itself is handled wherever that flag is read.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.welrario.gangugu.R
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.presentation.settings.SettingsViewModel
import com.welrario.gangugu.ui.components.GanguCard

/**
 * Emits header, gap and card as siblings in the current lazy item, passing every argument
 * unchanged to the card content.
 */
@Composable
internal fun LazyItemScope.GeneralSettingsSection(
    colorScheme: ColorScheme,
    spacing: GanguSpacing,
    isLoading: Boolean,
    showLanguageDialog: MutableState<Boolean>,
    currentLanguageLabel: String,
    soundEnabled: Boolean,
    viewModel: SettingsViewModel,
    musicEnabled: Boolean,
    hapticsEnabled: Boolean
) {
    Text(
        text = stringResource(R.string.settings_section_general),
        style = MaterialTheme.typography.labelSmall,
        color = colorScheme.secondary
    )
    Spacer(Modifier.height(spacing.small))
    GanguCard(modifier = Modifier.fillMaxWidth()) {
        GeneralSettingsCardContent(
            spacing = spacing,
            isLoading = isLoading,
            colorScheme = colorScheme,
            showLanguageDialog = showLanguageDialog,
            currentLanguageLabel = currentLanguageLabel,
            soundEnabled = soundEnabled,
            viewModel = viewModel,
            musicEnabled = musicEnabled,
            hapticsEnabled = hapticsEnabled
        )
    }
}

/**
 * Sound, music and haptics switches write straight to the view model; the language row only opens
 * the dialog the screen draws. Nothing can be changed while isLoading.
 */
@Composable
private fun GeneralSettingsCardContent(
    spacing: GanguSpacing,
    isLoading: Boolean,
    colorScheme: ColorScheme,
    showLanguageDialog: MutableState<Boolean>,
    currentLanguageLabel: String,
    soundEnabled: Boolean,
    viewModel: SettingsViewModel,
    musicEnabled: Boolean,
    hapticsEnabled: Boolean
) {
    Column(verticalArrangement = Arrangement.spacedBy(spacing.small)) {
        // Each lambda receives the value the user toggled to, not the current one, and passes it
        // on. With isLoading true, the switch is disabled and the lambda is not called.
        SettingsSwitchRow(stringResource(R.string.settings_sound_effects_label), soundEnabled, !isLoading, colorScheme) {
            viewModel.updateSound(it)
        }
        SettingsSwitchRow(stringResource(R.string.settings_music_label), musicEnabled, !isLoading, colorScheme) {
            viewModel.updateMusic(it)
        }
        SettingsSwitchRow("Haptics", hapticsEnabled, !isLoading, colorScheme) { viewModel.updateHaptics(it) }
        // The whole row is the tap target. clickable(enabled = false) while loading leaves the row
        // drawn but ignores taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !isLoading) { showLanguageDialog.value = true },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(R.string.settings_language_label),
                modifier = Modifier.weight(1f),
                color = colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )
            // The label arrives already resolved from the caller, so this row shows whatever text
            // the caller chose for the current language.
            Text(currentLanguageLabel, color = colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Switch holds no state of its own here: checked is the caller's value. A tap only calls
 * onCheckedChange, and the switch moves once the caller recomposes with the new value.
 */
@Composable
private fun SettingsSwitchRow(
    label: String,
    checked: Boolean,
    enabled: Boolean,
    colorScheme: ColorScheme,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}
