// Stand-in for androidx.compose.material3:material3-window-size-class, which no registry here
// serves. Only the width class is computed, from the Material breakpoints: compact below 600 dp,
// medium below 840 dp, expanded otherwise.
package androidx.compose.material3.windowsizeclass

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

@JvmInline
value class WindowWidthSizeClass private constructor(private val value: Int) {
    companion object {
        val Compact = WindowWidthSizeClass(0)
        val Medium = WindowWidthSizeClass(1)
        val Expanded = WindowWidthSizeClass(2)

        internal fun fromWidth(width: Dp): WindowWidthSizeClass = when {
            width < 600.dp -> Compact
            width < 840.dp -> Medium
            else -> Expanded
        }
    }
}

class WindowSizeClass private constructor(val widthSizeClass: WindowWidthSizeClass) {
    companion object {
        fun calculateFromSize(size: DpSize): WindowSizeClass =
            WindowSizeClass(WindowWidthSizeClass.fromWidth(size.width))
    }
}

@Composable
fun calculateWindowSizeClass(activity: Activity): WindowSizeClass {
    // Read through composition, so rotating or resizing the window recomputes the class.
    LocalConfiguration.current
    val configuration = activity.resources.configuration
    return WindowSizeClass.calculateFromSize(
        DpSize(configuration.screenWidthDp.dp, configuration.screenHeightDp.dp),
    )
}
