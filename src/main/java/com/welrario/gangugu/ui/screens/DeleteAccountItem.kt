/*
 * Adds a destructive, full-width delete button to a lazy list item. A tap only sets the shared
 * flag to true, and whoever reads that state shows the confirmation.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welrario.gangugu.core.design.GanguSpacing
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.GanguButton

@Composable
fun LazyItemScope.DeleteAccountItem(
    spacing: GanguSpacing,
    showDeleteAccountConfirm: MutableState<Boolean>
) {
    Spacer(Modifier.height(spacing.medium))
    GanguButton(
        text = "Delete Account",
        onClick = remember { { showDeleteAccountConfirm.value = true } },
        variant = ButtonVariant.DESTRUCTIVE,
        fullWidth = true,
    )
}
