/*
 * Shows a blocking, full-screen update dialog whenever an update is known or a finished update
 * check has failed. Everything is read from AppUpdateUiState, and each button only forwards to a
 * caller-supplied callback, so the gate holds no state of its own. The caller reacts to those
 * callbacks and passes back new state, which picks a title, body text and action area. For APK
 * delivery, the action area moves through download, permission, then install, depending on the
 * download flags and canInstallPackages. Other delivery types go to the store, and a check with no
 * update info offers retry or, when allowed, continuing anyway.
 */
package com.welrario.gangugu.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welrario.gangugu.data.update.AppUpdateDelivery
import com.welrario.gangugu.presentation.update.AppUpdateUiState
import com.welrario.gangugu.ui.theme.GanguTheme

/**
 * Composes nothing when there is no update info and no finished error, so the caller can keep it
 * in the tree permanently and let uiState decide visibility. The nine callbacks map one to one
 * onto the buttons below.
 */
@Composable
fun AppUpdateGate(
    uiState: AppUpdateUiState,
    canInstallPackages: Boolean,
    onRetryCheck: () -> Unit,
    onDownloadUpdate: () -> Unit,
    onInstallUpdate: () -> Unit,
    onOpenStoreUpdate: () -> Unit,
    onOpenInstallPermission: () -> Unit,
    onDismissOptional: () -> Unit,
    onContinueDespiteError: () -> Unit
) {
    // Because && binds tighter than ||, this reads as updateInfo != null || (non-blank error &&
    // !isChecking). A known update keeps the gate up even while a re-check runs, but an error
    // alone does not show it until checking stops. With isChecking true, updateInfo null and an
    // error set, nothing is shown.
    val shouldBlock = uiState.updateInfo != null || uiState.errorMessage?.isNotBlank() == true && !uiState.isChecking
    // Returning here, before BackHandler, means no back interception is registered while the gate
    // is hidden.
    if (!shouldBlock) return

    val colors = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    // By this point shouldBlock is always true, so the empty handler consumes every back press for
    // as long as the gate is composed.
    BackHandler(enabled = shouldBlock) { /* modal gate: swallow back */ }

    // The translucent scrim fills the whole screen behind the card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.55f)),
        contentAlignment = Alignment.Center
    ) {
        GanguCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            containerColor = colors.surface
        ) {
            Column(
                modifier = Modifier.padding(spacing.large),
                verticalArrangement = Arrangement.spacedBy(spacing.small),
                horizontalAlignment = Alignment.Start
            ) {
                val info = uiState.updateInfo
                // isChecking is tested first. Given shouldBlock, this can only be reached
                // alongside update info, so a running re-check overrides the required or available
                // title.
                val title = when {
                    uiState.isChecking -> "Checking for updates"
                    info != null && uiState.requiresUpdate -> "Update required"
                    info != null -> "Update available"
                    else -> "Couldn't check for updates"
                }
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = colors.onSurface
                )

                val body = when {
                    uiState.isChecking -> "Please wait while Gangu Gu verifies the latest version."
                    // A blank server message falls back to generic text that still tells required
                    // and optional updates apart.
                    info != null -> info.message.ifBlank {
                        if (uiState.requiresUpdate) {
                            "A newer version is available and you need to update before continuing."
                        } else {
                            "A newer version is available."
                        }
                    }
                    else -> uiState.errorMessage
                        ?: "The app could not verify updates right now."
                }
                Text(
                    text = body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.onSurface.copy(alpha = 0.85f)
                )

                // The latest version is labelled "Required" for optional updates too. A missing
                // currentVersion prints "Unknown" instead of hiding the row.
                info?.let { update ->
                    val current = uiState.currentVersion?.let { "${it.versionName} (${it.versionCode})" } ?: "Unknown"
                    val required = "${update.latestVersionName} (${update.latestVersionCode})"
                    Text(
                        text = "Current: $current",
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.onSurface.copy(alpha = 0.8f)
                    )
                    Text(
                        text = "Required: $required",
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.onSurface.copy(alpha = 0.8f)
                    )
                }

                // The error is shown as a separate red line only next to update info. Without
                // info, the error text is already the body.
                if (info != null && !uiState.errorMessage.isNullOrBlank() && !uiState.isChecking) {
                    Text(
                        text = uiState.errorMessage,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.error
                    )
                }

                Spacer(modifier = Modifier.height(spacing.small))

                // The action area branches in this order: checking (no buttons), APK delivery,
                // other delivery with info, and the failed-check case.
                if (uiState.isChecking) {
                    Text(
                        text = "Please stay connected to continue.",
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.primary
                    )
                } else if (info?.delivery == AppUpdateDelivery.APK) {
                    // A downloaded file is detected only by a non-blank path. The file itself is
                    // not checked here.
                    val hasApk = !uiState.downloadedApkPath.isNullOrBlank()
                    if (uiState.isDownloading) {
                        val pct = uiState.downloadProgress
                        Text(
                            text = formatDownloadStatus(pct, uiState.downloadedBytes, uiState.totalBytes),
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.primary
                        )
                        Spacer(modifier = Modifier.height(spacing.extraSmall))
                        // Values outside 0..100, such as a negative "unknown" percentage, switch
                        // to the indeterminate bar.
                        if (pct in 0..100) {
                            LinearProgressIndicator(
                                progress = { pct / 100f },
                                modifier = Modifier.fillMaxWidth(),
                                color = colors.primary,
                                trackColor = colors.primary.copy(alpha = 0.2f)
                            )
                        } else {
                            LinearProgressIndicator(
                                modifier = Modifier.fillMaxWidth(),
                                color = colors.primary,
                                trackColor = colors.primary.copy(alpha = 0.2f)
                            )
                        }
                        Spacer(modifier = Modifier.height(spacing.extraSmall))
                        Text(
                            text = "Download is running in the background. The dialog will only fail if the network drops for a long time — otherwise it waits until the file is ready.",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.onSurface.copy(alpha = 0.7f)
                        )
                    } else if (hasApk && canInstallPackages) {
                        GanguButton(
                            text = "Install Update",
                            onClick = onInstallUpdate,
                            modifier = Modifier.fillMaxWidth()
                        )
                    } else if (hasApk) {
                        GanguButton(
                            text = "Allow Install",
                            onClick = onOpenInstallPermission,
                            modifier = Modifier.fillMaxWidth()
                        )
                    } else {
                        GanguButton(
                            text = "Download Update",
                            onClick = onDownloadUpdate,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // Retry and Later are hidden for the whole download, so the only way out of
                    // the dialog during a download is for it to finish or fail.
                    if (!uiState.isDownloading) {
                        GanguButton(
                            text = "Retry Check",
                            onClick = onRetryCheck,
                            modifier = Modifier.fillMaxWidth(),
                            variant = ButtonVariant.SECONDARY
                        )

                        // A required update offers no dismiss option, and back is swallowed, so
                        // the user cannot get past the dialog without updating.
                        if (!uiState.requiresUpdate) {
                            GanguButton(
                                text = "Later",
                                onClick = onDismissOptional,
                                modifier = Modifier.fillMaxWidth(),
                                variant = ButtonVariant.GHOST
                            )
                        }
                    }
                } else if (info != null) {
                    GanguButton(
                        text = "Open Store",
                        onClick = onOpenStoreUpdate,
                        modifier = Modifier.fillMaxWidth()
                    )

                    GanguButton(
                        text = "Retry Check",
                        onClick = onRetryCheck,
                        modifier = Modifier.fillMaxWidth(),
                        variant = ButtonVariant.SECONDARY
                    )

                    if (!uiState.requiresUpdate) {
                        GanguButton(
                            text = "Later",
                            onClick = onDismissOptional,
                            modifier = Modifier.fillMaxWidth(),
                            variant = ButtonVariant.GHOST
                        )
                    }
                } else {
                    // Update check failed: offer a retry and, when allowed, a way to continue.
                    GanguButton(
                        text = "Retry",
                        onClick = onRetryCheck,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // When continuing is not allowed, Retry is the only action and the dialog
                    // cannot be left.
                    if (uiState.canContinueDespiteError) {
                        GanguButton(
                            text = "Continue Anyway",
                            onClick = onContinueDespiteError,
                            modifier = Modifier.fillMaxWidth(),
                            variant = ButtonVariant.SECONDARY
                        )
                        Text(
                            text = "If this keeps happening it's likely a temporary server issue " +
                                "on our side. You can continue and we'll check again next time.",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.onSurface.copy(alpha = 0.7f)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the exact figures only when both the percentage and the total are usable. For example,
 * percent 36, 3,879,731 of 10,695,475 bytes gives "Downloading 36% (3.7 / 10.2 MB)". With
 * totalBytes 0 or percent -1, it gives "Downloading… 3.7 MB so far".
 */
fun formatDownloadStatus(percent: Int, downloadedBytes: Long, totalBytes: Long): String {
    val downloaded = formatBytes(downloadedBytes)
    return if (percent in 0..100 && totalBytes > 0) {
        val total = formatBytes(totalBytes)
        "Downloading $percent% (${downloaded.stripUnitIfMatches(total)} / $total)"
    } else {
        "Downloading… $downloaded so far"
    }
}

/**
 * Uses binary units. 1,536 bytes prints as "1 KB" through integer division, and 1,048,576 bytes
 * prints as "1.0 MB". The MB value goes through String.format with the default locale, so the
 * decimal separator can be a comma.
 */
private fun formatBytes(bytes: Long): String {
    // Negative counts are clamped to "0 B" instead of printing a minus sign.
    if (bytes < 0) return "0 B"
    return when {
        bytes >= 1024L * 1024L -> "%.1f MB".format(bytes.toDouble() / (1024L * 1024L))
        bytes >= 1024L -> "${bytes / 1024L} KB"
        else -> "$bytes B"
    }
}

/** Drops the unit from this value when it matches the unit of [total], e.g. "3.7 / 10.2 MB". */
private fun String.stripUnitIfMatches(total: String): String {
    // The unit is the text after the last space, or empty if there is no space. In that case, the
    // value is returned unchanged.
    val unit = total.substringAfterLast(' ', "")
    if (unit.isEmpty()) return this
    // Mismatched units are kept on both sides. For example, "512 KB" against "10.2 MB" stays as
    // "512 KB / 10.2 MB".
    return if (endsWith(" $unit")) removeSuffix(" $unit") else this
}
