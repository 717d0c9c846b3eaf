package com.welrario.gangugu.core.design

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.runtime.staticCompositionLocalOf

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
