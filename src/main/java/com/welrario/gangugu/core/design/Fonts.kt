/*
 * Builds downloadable font families served by the Google Play Services font provider, then chooses
 * one at composition time from the language of the device's first configured locale. Display
 * lookup hands off to body lookup for the listed non-Latin languages. Those languages therefore
 * get a body-style face instead of Lilita One. Body lookup picks the Noto Ethiopic family for "am"
 * and the Noto Simplified Chinese family for "zh", and Inter for everything else. Both resolvers
 * read LocalContext, so they can only be called from composable code.
 */
package com.welrario.gangugu.core.design

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.googlefonts.Font
import androidx.compose.ui.text.googlefonts.GoogleFont

import com.welrario.gangugu.R

// ---------------------------------------------------------------------------
// Google Fonts — Lilita One (display/headline) + Inter (body)
// ---------------------------------------------------------------------------

private val googleFontProvider = GoogleFont.Provider(
    providerAuthority = "com.google.android.gms.fonts",
    providerPackage   = "com.google.android.gms",
    certificates      = R.array.com_google_android_gms_fonts_certs,
)

private val lilitaOneFont = GoogleFont("Lilita One")
private val interFont = GoogleFont("Inter")
private val notoSansEthiopicFont = GoogleFont("Noto Sans Ethiopic")
private val notoSansSCFont = GoogleFont("Noto Sans SC")

/** Display font (Lilita One) */
val DisplayFontFamily = FontFamily(
    Font(googleFont = lilitaOneFont, fontProvider = googleFontProvider, weight = FontWeight.Normal),
)

/** Body font (Inter) in normal, medium, semi-bold and bold weights */
val BodyFontFamily = FontFamily(
    Font(googleFont = interFont, fontProvider = googleFontProvider, weight = FontWeight.Normal),
    Font(googleFont = interFont, fontProvider = googleFontProvider, weight = FontWeight.Medium),
    Font(googleFont = interFont, fontProvider = googleFontProvider, weight = FontWeight.SemiBold),
    Font(googleFont = interFont, fontProvider = googleFontProvider, weight = FontWeight.Bold),
)

/**
 * Private, and used only by resolveBodyFontFamily when the language code is "am".
 */
private val NotoSansEthiopicFontFamily = FontFamily(
    Font(googleFont = notoSansEthiopicFont, fontProvider = googleFontProvider, weight = FontWeight.Normal),
    Font(googleFont = notoSansEthiopicFont, fontProvider = googleFontProvider, weight = FontWeight.Medium),
    Font(googleFont = notoSansEthiopicFont, fontProvider = googleFontProvider, weight = FontWeight.SemiBold),
    Font(googleFont = notoSansEthiopicFont, fontProvider = googleFontProvider, weight = FontWeight.Bold),
)

/**
 * Private, and used only by resolveBodyFontFamily when the language code is "zh".
 */
private val NotoSansSCFontFamily = FontFamily(
    Font(googleFont = notoSansSCFont, fontProvider = googleFontProvider, weight = FontWeight.Normal),
    Font(googleFont = notoSansSCFont, fontProvider = googleFontProvider, weight = FontWeight.Medium),
    Font(googleFont = notoSansSCFont, fontProvider = googleFontProvider, weight = FontWeight.SemiBold),
    Font(googleFont = notoSansSCFont, fontProvider = googleFontProvider, weight = FontWeight.Bold),
)

/**
 * Languages for which the display font falls back to the body font
 * (Arabic, Russian, Hindi, Amharic, Chinese, Japanese, Korean).
 */
private val nonLatinLocales = setOf("ar", "ru", "hi", "am", "zh", "ja", "ko")

@Composable
fun resolveDisplayFontFamily(): FontFamily {
    // Only the bare language code of the first locale is compared, so region variants such as
    // zh-TW or ar-EG match the same as "zh" or "ar".
    val locale = LocalContext.current.resources.configuration.locales[0].language
    // For example, "ja" is in the set, and the body resolver returns Inter because "ja" is neither
    // "am" nor "zh". "am" ends up with the Ethiopic family, and "en" gets Lilita One.
    return if (locale in nonLatinLocales) resolveBodyFontFamily() else DisplayFontFamily
}

@Composable
fun resolveBodyFontFamily(): FontFamily {
    val locale = LocalContext.current.resources.configuration.locales[0].language
    // Both resolvers read the locale on their own; a language absent from this when, such as "ko",
    // falls through to Inter.
    return when (locale) {
        "am" -> NotoSansEthiopicFontFamily
        "zh" -> NotoSansSCFontFamily
        else -> BodyFontFamily
    }
}
