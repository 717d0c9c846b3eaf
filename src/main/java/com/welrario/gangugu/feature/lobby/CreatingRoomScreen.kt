/*
 * Composable screen that renders a single "Creating Room..." text label and nothing else.
 */
package com.welrario.gangugu.feature.lobby

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun CreatingRoomScreen(
    onNavigateToRoom: (String) -> Unit,
    onBack: () -> Unit
) {
    Text("Creating Room...")
}
