/*
 * Bold fixed caption declared on RowScope, so it can only be placed inside a Row-like layout.
 */
package com.welrario.gangugu.presentation.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.ReadyLabel() {
    Text(
        text = "READY TO PLAY",
        fontWeight = FontWeight.Bold
    )
}
