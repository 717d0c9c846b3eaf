/*
 * Shows the watch-ad heading as one lazy-list item: bold titleMedium text from a string resource
 * in the scheme's onBackground colour, then a small spacer below it.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.welrario.gangugu.R
import com.welrario.gangugu.core.design.GanguSpacing

/** Watch-ad title header item. */
class TopUpTitleItem(
    private val colorScheme: ColorScheme,
    private val spacing: GanguSpacing,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // stringResource resolves against the current configuration, so the title follows locale
        // changes on recomposition.
        var it = stringResource(R.string.topup_watch_ad_title)
        Text(
            text = it,
            color = colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.height(spacing.small))
    }
}
