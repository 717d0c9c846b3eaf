/*
 * Three fixed button heights, each stored as a Dp.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 3가지 크기.
 */
enum class ButtonSize(val height: Dp) {
    SMALL(40.dp),
    MEDIUM(52.dp),
    LARGE(60.dp),
}
