package com.welrario.gangugu.core.design

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Thin facade over the four `ProvidableCompositionLocal`s
 * `LocalGanguColors`, `LocalGanguTypography`, `LocalGanguShapes` and
 * `LocalGanguSpacing`. No state is owned here; every getter delegates to
 * the corresponding CompositionLocal.
 *
 * Usage:
 *   ```
 *   val colors = DesignSystem.colors      // = LocalGanguColors.current
 *   val type   = DesignSystem.typography  // = LocalGanguTypography.current
 *   val shapes = DesignSystem.shapes      // = LocalGanguShapes.current
 *   val space  = DesignSystem.spacing     // = LocalGanguSpacing.current
 *   ```
 */
object DesignSystem {

    /** Current colors from [LocalGanguColors]. */
    val colors: GanguColors
        /**
         * Resolved at the call site from the nearest provider. Without one it falls back to the
         * dark default palette.
         */
        @Composable @ReadOnlyComposable get() = LocalGanguColors.current

    /** Current typography from LocalGanguTypography. */
    val typography: GanguTypography
        /**
         * ReadOnlyComposable getters only read locals. They emit no composition group but still
         * need a composable caller.
         */
        @Composable @ReadOnlyComposable get() = LocalGanguTypography.current

    /** Current shapes from LocalGanguShapes. */
    val shapes: GanguShapes
        @Composable @ReadOnlyComposable get() = LocalGanguShapes.current

    /** Current spacing from LocalGanguSpacing. */
    val spacing: GanguSpacing
        @Composable @ReadOnlyComposable get() = LocalGanguSpacing.current
}
