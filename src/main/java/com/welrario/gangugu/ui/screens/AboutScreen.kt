/*
 * Draws the About screen: a header row with a back button and title, a card of app details and
 * bundled font credits, and a card of three link rows. Each tap on the back button or a link row
 * first plays the click sound through SoundManager and then runs its action. Link rows pass a URL
 * from LegalUrls to openCustomTab, using the Context read from LocalContext during composition.
 * The screen holds no state of its own, and leaving it is up to the onBack callback supplied by
 * the caller.
 */
package com.welrario.gangugu.ui.screens

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.welrario.gangugu.BuildConfig
import com.welrario.gangugu.core.config.LegalUrls
import com.welrario.gangugu.ui.components.GanguCard
import com.welrario.gangugu.ui.theme.GanguTheme
import com.welrario.gangugu.ui.theme.SoundEffect
import com.welrario.gangugu.ui.theme.SoundManager

// Opens the url in a Chrome Custom Tab.
private fun openCustomTab(context: Context, url: String) {
    // A new default intent is built on every call, with no toolbar color or other options set.
    // Uri.parse does not validate the string, so the value from LegalUrls goes to launchUrl
    // exactly as stored.
    CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
}

/**
 * About page with app info and links to the privacy policy, terms and support.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    // The context is read here in composable scope because the click lambdas below run outside
    // composition, where LocalContext.current cannot be read.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header row is padded on all sides by spacing.large, and the content column below is
        // padded only horizontally by the same amount, so the back button and the cards share one
        // left edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(spacing.large),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The sound is started before onBack runs, so it plays whatever onBack does to this
            // screen.
            IconButton(onClick = {
                SoundManager.play(SoundEffect.CLICK)
                onBack()
            }) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Back",
                    tint = colors.onBackground
                )
            }
            Spacer(modifier = Modifier.width(spacing.medium))
            Text(
                text = "About",
                color = colors.onBackground,
                style = MaterialTheme.typography.headlineSmall
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = spacing.large),
            verticalArrangement = Arrangement.spacedBy(spacing.medium),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            GanguCard(modifier = Modifier.fillMaxWidth()) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(spacing.small),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Gangu Gu",
                        color = colors.primary,
                        style = MaterialTheme.typography.headlineSmall
                    )
                    // VERSION_NAME is a field of the generated BuildConfig, so this label shows
                    // the versionName set at build time.
                    Text(
                        text = "Version ${BuildConfig.VERSION_NAME}",
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Spacer(modifier = Modifier.height(spacing.small))
                    // Int.MAX_VALUE is the same as Text's default here, so the paragraph wraps
                    // onto as many lines as it needs rather than being cut off.
                    Text(
                        text = "Gangu Gu helps you read, write, and use Korean with clear, offline-first lessons and quizzes.",
                        color = colors.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = Int.MAX_VALUE
                    )
                    Spacer(modifier = Modifier.height(spacing.small))
                    Text(
                        text = "The app runs locally once fonts are installed. No accounts, no ads, no analytics.",
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = Int.MAX_VALUE
                    )
                    Spacer(modifier = Modifier.height(spacing.medium))
                    Text(
                        text = "Fonts:",
                        color = colors.onSurface,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // The list is a single string joined with newline characters, so Text shows it
                    // as four lines with the hyphens written into the text itself.
                    Text(
                        text = "- Gowun Batang Regular\n" +
                            "- Nanum Brush Script Regular\n" +
                            "- Jua Regular\n" +
                            "- NanumPenScript/Nanum Pen Script Regular (basic subset)",
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = Int.MAX_VALUE
                    )
                }
            }

            // The parent column already adds spacing.medium between children, so the gap between
            // the two cards is spacing.medium, then this Spacer of spacing.medium, then
            // spacing.medium again, which makes three times spacing.medium.
            Spacer(modifier = Modifier.height(spacing.medium))

            // Legal and support links open in a Chrome Custom Tab.
            GanguCard(modifier = Modifier.fillMaxWidth()) {
                // spacedBy(0.dp) places the rows and dividers edge to edge, and each row's own
                // vertical padding supplies the space around a divider.
                Column(verticalArrangement = Arrangement.spacedBy(0.dp), horizontalAlignment = Alignment.Start) {
                    // Each lambda captures context and reads its LegalUrls property only when the
                    // row is tapped, not when it is composed.
                    AboutLinkRow(title = "Privacy Policy") { openCustomTab(context, LegalUrls.privacyPolicy) }
                    HorizontalDivider(color = colors.outlineVariant)
                    AboutLinkRow(title = "Terms of Service") { openCustomTab(context, LegalUrls.terms) }
                    HorizontalDivider(color = colors.outlineVariant)
                    AboutLinkRow(title = "Support") { openCustomTab(context, LegalUrls.support) }
                }
            }
        }
    }
}

/**
 * Draws one full-width tappable link row that plays the click sound and then runs the given
 * action.
 */
@Composable
private fun AboutLinkRow(title: String, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                SoundManager.play(SoundEffect.CLICK)
                onClick()
            }
            .padding(vertical = spacing.medium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = title,
            color = colors.primary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
