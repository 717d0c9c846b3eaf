package com.welrario.gangugu.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.welrario.gangugu.R
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.ui.components.GanguCard

/**
 * Draws a section label, a small gap, then a full-width card; context and the navigation callback
 * are only handed on to AboutCardContent.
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
