/*
 * Holds what one ad slot shows: icon, texts, remaining and daily maximum counts, enabled flag,
 * button label and click action.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class AdSlotInfo(
    val icon: ImageVector,
    val title: String,
    val description: String,
    val remaining: Int,
    val maxPerDay: Int,
    val enabled: Boolean,
    val buttonLabel: String,
    val onClick: () -> Unit
)
