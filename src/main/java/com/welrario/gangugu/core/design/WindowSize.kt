package com.welrario.gangugu.core.design

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * The window's size class, provided by the activity. Without a provider it reads as a zero-sized
 * window, which is Compact, the phone layout.
 */
val LocalWindowSizeClass = staticCompositionLocalOf { WindowSizeClass.calculateFromSize(DpSize(0.dp, 0.dp)) }
