package com.welrario.gangugu.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Defines shape tokens used for cards, buttons and grid cells.
 */
data class GameShapes(
    val cardCorner: Dp = 16.dp,
    val buttonCorner: Dp = 50.dp,
    val gridCellCorner: Dp = 8.dp
)
