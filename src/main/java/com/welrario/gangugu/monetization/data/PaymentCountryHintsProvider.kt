/*
 * Collects country hints for payments from the mobile network operator country and the first
 * configured locale, reading both on the IO dispatcher. Each value goes through
 * normalizeCountryCode, and the first hint argument is always null here.
 */
package com.welrario.gangugu.monetization.data

import android.content.Context
import android.telephony.TelephonyManager
import com.welrario.gangugu.monetization.model.PaymentCountryHints
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PaymentCountryHintsProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    suspend fun resolve(): PaymentCountryHints = withContext(Dispatchers.IO) {
        PaymentCountryHints(
            null,
            readNetworkCountryCode(),
            readLocaleCountryCode(),
        )
    }

    private fun readNetworkCountryCode(): String? {
        val telephonyManager = context.getSystemService(TelephonyManager::class.java) ?: return null
        // runCatching turns any exception from the telephony query into null.
        return runCatching { telephonyManager.networkCountryIso }
            .getOrNull()
            .normalizeCountryCode()
    }

    private fun readLocaleCountryCode(): String? {
        // Uses the default locale when the first configured locale is null.
        val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
        return locale.country.normalizeCountryCode()
    }

    /**
     * Trims and upper-cases with Locale.US, then keeps only two-character results: " us " becomes
     * "US", while "" or "USA" become null.
     */
    private fun String?.normalizeCountryCode(): String? =
        this?.trim()?.uppercase(Locale.US)?.takeIf { it.length == 2 }
}
