package com.welrario.gangugu.core.design

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Custom Gangugu typography tokens.
 */
data class GanguTypography(
    /** Large headline */
    val h1: TextStyle,
    /** Section headline */
    val h2: TextStyle,
    /** Subsection headline */
    val h3: TextStyle,
    /** Primary body text */
    val bodyLarge: TextStyle,
    /** Secondary body text */
    val bodyMedium: TextStyle,
    /** Button labels */
    val button: TextStyle,
    /** Small text */
    val labelSmall: TextStyle,
)

val LocalGanguTypography = staticCompositionLocalOf { DefaultTypography }

/**
 * Default text styles for use outside composition. They carry no font family, since the
 * downloadable fonts are resolved per locale inside composition (rememberGanguTypography).
 */
val DefaultTypography = GanguTypography(
    h1 = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.Bold),
    h2 = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold),
    h3 = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(fontSize = 16.sp),
    bodyMedium = TextStyle(fontSize = 14.sp),
    button = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
    labelSmall = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
)

/**
 * Material typography with the display font on display and headline styles and the body font on
 * the rest, both chosen for the current locale.
 */
@Composable
fun rememberGanguTypography(): Typography {
    val display = resolveDisplayFontFamily()
    val body = resolveBodyFontFamily()
    return remember(display, body) {
        val base = Typography()
        Typography(
            displayLarge = base.displayLarge.copy(fontFamily = display),
            displayMedium = base.displayMedium.copy(fontFamily = display),
            displaySmall = base.displaySmall.copy(fontFamily = display),
            headlineLarge = base.headlineLarge.copy(fontFamily = display),
            headlineMedium = base.headlineMedium.copy(fontFamily = display),
            headlineSmall = base.headlineSmall.copy(fontFamily = display),
            titleLarge = base.titleLarge.copy(fontFamily = body),
            titleMedium = base.titleMedium.copy(fontFamily = body),
            titleSmall = base.titleSmall.copy(fontFamily = body),
            bodyLarge = base.bodyLarge.copy(fontFamily = body),
            bodyMedium = base.bodyMedium.copy(fontFamily = body),
            bodySmall = base.bodySmall.copy(fontFamily = body),
            labelLarge = base.labelLarge.copy(fontFamily = body),
            labelMedium = base.labelMedium.copy(fontFamily = body),
            labelSmall = base.labelSmall.copy(fontFamily = body),
        )
    }
}
