package com.welrario.gangugu.core.design

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Corner tokens. Each shape is a RoundedCornerShape, which GanguMaterialShapes below relies on.
 */
data class GanguShapes(
    val cardCorner: Dp = 16.dp,
    val small: Shape = RoundedCornerShape(8.dp),
    val medium: Shape = RoundedCornerShape(12.dp),
    val large: Shape = RoundedCornerShape(16.dp),
    val extraLarge: Shape = RoundedCornerShape(24.dp),
)

/**
 * CompositionLocal for Gangugu shapes.
 */
val LocalGanguShapes = staticCompositionLocalOf { GanguShapes() }

/**
 * Default shape instances.
 */
val DefaultShapes = GanguShapes()

/**
 * Converts GanguShapes to Material 3 Shapes for MaterialTheme.
 */
val GanguMaterialShapes: Shapes = Shapes(
    small = DefaultShapes.small as RoundedCornerShape,
    medium = DefaultShapes.medium as RoundedCornerShape,
    large = DefaultShapes.large as RoundedCornerShape,
    extraLarge = DefaultShapes.extraLarge as RoundedCornerShape,
)
