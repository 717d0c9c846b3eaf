// Stand-in for androidx.compose.ui:ui-text-google-fonts, which no registry here serves: the
// members core/design/Fonts.kt calls. Each font is requested by name and weight from the given
// font provider through androidx.core's FontsContractCompat. Where the provider is missing (no
// Play services, or under tests) the request fails and Compose falls back to the default font.
package androidx.compose.ui.text.googlefonts

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.ArrayRes
import androidx.compose.ui.text.font.AndroidFont
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontLoadingStrategy
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class GoogleFont(val name: String) {
    class Provider(
        val providerAuthority: String,
        val providerPackage: String,
        @param:ArrayRes val certificates: Int,
    )
}

fun Font(googleFont: GoogleFont, fontProvider: GoogleFont.Provider, weight: FontWeight): Font =
    ProviderFont(googleFont, fontProvider, weight)

private class ProviderFont(
    val googleFont: GoogleFont,
    val provider: GoogleFont.Provider,
    override val weight: FontWeight,
) : AndroidFont(FontLoadingStrategy.Async, ProviderTypefaceLoader, FontVariation.Settings()) {
    override val style: FontStyle = FontStyle.Normal

    // The provider's query names the family and the numeric weight.
    fun request() = FontRequest(
        provider.providerAuthority,
        provider.providerPackage,
        "name=${googleFont.name}&weight=${weight.weight}",
        provider.certificates,
    )
}

private object ProviderTypefaceLoader : AndroidFont.TypefaceLoader {
    override fun loadBlocking(context: Context, font: AndroidFont): Typeface? = runCatching {
        val result = FontsContractCompat.fetchFonts(context, null, (font as ProviderFont).request())
        if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) return null
        FontsContractCompat.buildTypeface(context, null, result.fonts)
    }.getOrNull()

    // A null result counts as a failed load, and Compose then uses the next font in the family.
    override suspend fun awaitLoad(context: Context, font: AndroidFont): Typeface? =
        suspendCancellableCoroutine { continuation ->
            val callback = object : FontsContractCompat.FontRequestCallback() {
                override fun onTypefaceRetrieved(typeface: Typeface) = continuation.resume(typeface)
                override fun onTypefaceRequestFailed(reason: Int) = continuation.resume(null)
            }
            // Loaded on the library's own thread; the result resumes the caller directly.
            FontsContractCompat.requestFont(
                context,
                (font as ProviderFont).request(),
                Typeface.NORMAL,
                null,
                Executor { it.run() },
                callback,
            )
        }
}
