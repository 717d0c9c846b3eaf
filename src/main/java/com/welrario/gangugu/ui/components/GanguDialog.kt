/*
 * Draws a centered Material 3 dialog on a card, with an optional icon, a title, an optional
 * message, optional custom content and up to two action buttons. It also offers preset wrappers
 * for confirm, error, sign-in and connection-retry prompts. Each wrapper only fills in
 * GanguDialog's parameters, so layout, spacing and dismiss rules live in one place. Button clicks
 * and dismiss requests go straight to caller callbacks. Like any Compose Dialog, each stays on
 * screen until the caller stops composing it, usually by changing its own state inside those
 * callbacks.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welrario.gangugu.ui.theme.GanguTheme

/**
 * Kotlin default expressions can read earlier parameters, so an alias fills its target only when
 * the target is not passed. For example, action = a with confirmAction = b yields primaryAction =
 * b, while passing primaryAction directly ignores both aliases.
 */
@Composable
fun GanguDialog(
    title: String,
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier,
    // Callers name some parameters two ways; these names feed the defaults of the ones below.
    description: String? = null,
    confirmAction: DialogAction? = null,
    action: DialogAction? = null,
    dismissAction: DialogAction? = null,
    body: (@Composable ColumnScope.() -> Unit)? = null,
    onDismissRequest: () -> Unit = onDismiss,
    message: String? = description,
    primaryAction: DialogAction? = confirmAction ?: action,
    secondaryAction: DialogAction? = dismissAction,
    dismissible: Boolean = true,
    icon: ImageVector? = null,
    content: (@Composable ColumnScope.() -> Unit)? = body,
) {
    // Theme values are read once, so every section below shares the same colors and spacing scale.
    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing
    // dismissible gates dismissal twice: DialogProperties blocks back press and outside taps, and
    // the lambda drops any other request, so onDismissRequest never runs while dismissible is
    // false. Turning off the platform default width lets the card's fillMaxWidth span the window.
    Dialog(
        onDismissRequest = { if (dismissible) onDismissRequest() },
        properties = DialogProperties(
            dismissOnBackPress = dismissible,
            dismissOnClickOutside = dismissible,
            usePlatformDefaultWidth = false,
        ),
    ) {
        GanguCard(modifier = modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(spacing.medium),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Each optional section adds its own leading spacer, so an absent section leaves
                // no stray gap. The icon has a null content description, so accessibility services
                // treat it as decorative.
                if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = colors.primary,
                    )
                    Spacer(Modifier.height(spacing.small))
                }
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge,
                    color = colors.onSurface,
                    textAlign = TextAlign.Center,
                )
                if (message != null) {
                    Spacer(Modifier.height(spacing.small))
                    // The message is drawn at 80% of the onSurface opacity, so it reads as
                    // secondary to the title.
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.onSurface.copy(alpha = 0.8f),
                        textAlign = TextAlign.Center,
                    )
                }
                // Custom content runs inside this Column's scope, so it inherits the centered
                // horizontal alignment and the card padding.
                if (content != null) {
                    Spacer(Modifier.height(spacing.medium))
                    content()
                }
                // The button row appears only when at least one action exists. It sits after a
                // larger gap than the other sections.
                if (primaryAction != null || secondaryAction != null) {
                    Spacer(Modifier.height(spacing.large))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(spacing.small, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The secondary button is placed first, so it sits left of the primary.
                        // Both use weight 1, so two buttons split the row evenly and a lone button
                        // fills it.
                        if (secondaryAction != null) {
                            GanguButton(
                                text = secondaryAction.text,
                                onClick = secondaryAction.onClick,
                                modifier = Modifier.weight(1f),
                                variant = secondaryAction.variant,
                                loading = secondaryAction.loading,
                            )
                        }
                        if (primaryAction != null) {
                            GanguButton(
                                text = primaryAction.text,
                                onClick = primaryAction.onClick,
                                modifier = Modifier.weight(1f),
                                variant = primaryAction.variant,
                                loading = primaryAction.loading,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Cancel calls onDismiss, the same callback as a back press or outside tap, so every exit other
 * than confirm reaches one handler. isDestructive changes only the confirm button's variant.
 */
@Composable
fun GanguConfirmDialog(
    title: String,
    message: String = "",
    confirmLabel: String = "",
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    destructive: Boolean = false,
    // Other names some callers use for message, confirmLabel and destructive.
    description: String = message,
    confirmText: String = confirmLabel,
    isDestructive: Boolean = destructive,
) {
    GanguDialog(
        title = title,
        message = description,
        onDismissRequest = onDismiss,
        primaryAction = DialogAction(
            label = confirmText,
            onClick = onConfirm,
            variant = if (isDestructive) ButtonVariant.DESTRUCTIVE else ButtonVariant.PRIMARY,
        ),
        secondaryAction = DialogAction(
            label = "Cancel",
            onClick = onDismiss,
            variant = ButtonVariant.GHOST,
        ),
    )
}

/**
 * The single OK button and any dismiss request both call onDismiss, so there is only one way out
 * of this dialog.
 */
@Composable
fun GanguErrorDialog(title: String, message: String, onDismiss: () -> Unit) {
    GanguDialog(
        title = title,
        message = message,
        onDismissRequest = onDismiss,
        primaryAction = DialogAction("OK", onDismiss),
    )
}

/**
 * The Sign In button calls only onSignIn. If the dialog should close when sign-in starts, that
 * callback has to stop composing it.
 */
@Composable
fun GanguGuestSignInDialog(
    title: String = "Sign in required",
    message: String = "Sign in first to access this feature.",
    onSignIn: () -> Unit,
    onDismiss: () -> Unit,
) {
    GanguDialog(
        title = title,
        message = message,
        onDismissRequest = onDismiss,
        primaryAction = DialogAction("Sign In", onSignIn),
        secondaryAction = DialogAction("Cancel", onDismiss, ButtonVariant.GHOST),
    )
}

/**
 * Retry calls only onRetry and leaves the dialog shown, so the caller decides whether to keep it
 * while retrying. The Dismiss button, back press and outside tap all call onDismiss.
 */
@Composable
fun GanguServerGateDialog(message: String, onRetry: () -> Unit, onDismiss: () -> Unit) {
    GanguDialog(
        title = "Connection Issue",
        message = message,
        onDismissRequest = onDismiss,
        primaryAction = DialogAction("Retry", onRetry),
        secondaryAction = DialogAction("Dismiss", onDismiss, ButtonVariant.GHOST),
    )
}
