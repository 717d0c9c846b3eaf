/*
 * Renders the About section of a settings list as a small label in the secondary colour, a spacer,
 * then a full-width card with two tappable text rows. The caller passes in the colours, the
 * spacing, the Context and the navigation callback, and nothing is stored here. Each row is built
 * from a title and action pair.
 */
package com.welrario.gangugu.ui.screens

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.welrario.gangugu.R
import com.welrario.gangugu.core.config.LegalUrls
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.ui.components.GanguCard

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list item, and it adds no
 * wrapping layout of its own.
 */
@Composable
fun LazyItemScope.AboutItem(
    colorScheme: ColorScheme,
    spacing: GanguSpacing,
    context: Context,
    onNavigateToAbout: () -> Unit
) {
    Text(
        text = stringResource(R.string.settings_section_about),
        color = colorScheme.secondary,
        style = MaterialTheme.typography.labelSmall,
    )
    Spacer(Modifier.height(spacing.small))
    GanguCard(modifier = Modifier.fillMaxWidth()) {
        AboutCardContent(context, spacing, colorScheme, onNavigateToAbout)
    }
}

/** The About row opens the About screen; the privacy policy opens in a Custom Tab. */
@Composable
private fun AboutCardContent(
    context: Context,
    spacing: GanguSpacing,
    colorScheme: ColorScheme,
    onNavigateToAbout: () -> Unit
) {
    Column {
        // The rows come from title and action pairs, and the list order is the display order. A
        // new row only needs one more pair, since each pair gets the same styling and click
        // handling.
        listOf(
            stringResource(R.string.settings_section_about) to onNavigateToAbout,
            "Privacy Policy" to {
                // Each tap builds a fresh Custom Tabs intent with default settings and launches
                // the privacy URL with the Context the caller supplied.
                CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(LegalUrls.privacyPolicy))
            },
        ).forEach { (title, onClick) ->
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick)
                    .padding(vertical = spacing.small),
                color = colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
