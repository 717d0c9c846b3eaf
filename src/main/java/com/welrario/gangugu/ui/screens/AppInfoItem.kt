/*
 * Shows a horizontally centred block with the app name, version, credit line and contact text, all
 * taken from string resources. It uses the theme's typography and the caller's colour scheme.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.welrario.gangugu.R
import com.welrario.gangugu.core.design.GanguSpacing

@Composable
fun LazyItemScope.AppInfoItem(spacing: GanguSpacing, colorScheme: ColorScheme) {
    Spacer(Modifier.height(spacing.small))
    // The name stands out in onBackground at titleLarge. The version and contact lines are dimmed,
    // and the credit is in the primary colour.
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = stringResource(R.string.settings_app_name),
            color = colorScheme.onBackground,
            style = MaterialTheme.typography.titleLarge,
        )
        // An alpha of 0.8f draws the text at 80% opacity of onSurface, so it reads as secondary to
        // the title.
        Text(
            text = stringResource(R.string.settings_version),
            color = colorScheme.onSurface.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(spacing.small))
        Text(
            text = stringResource(R.string.settings_built_by),
            color = colorScheme.primary,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(spacing.small))
        // The Column centres each Text as a box. TextAlign.Center is also needed so that contact
        // text wrapping over several lines is centred inside that box.
        Text(
            text = stringResource(R.string.settings_contact),
            color = colorScheme.onSurface.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}
