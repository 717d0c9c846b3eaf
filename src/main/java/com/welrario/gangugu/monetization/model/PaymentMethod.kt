/*
 * Lists the supported payment methods, each tied to its backend string and a display label, with a
 * lenient parser and a strict parser for that string.
 */
package com.welrario.gangugu.monetization.model

enum class PaymentMethod(val backendValue: String) {
    DIRECT_NOWPAYMENTS("direct_nowpayments"),
    HUAWEI_IAP("huawei_iap"),
    SAMSUNG_IAP("samsung_iap"),
    APTOIDE_WALLET("aptoide_wallet"),
    AMAZON_IAP("amazon_iap");

    /**
     * The when has no else branch, so adding a new constant fails to compile until it is given a
     * label here.
     */
    val defaultLabel: String
        get() = when (this) {
            DIRECT_NOWPAYMENTS -> "NOWPayments"
            HUAWEI_IAP -> "Huawei AppGallery IAP"
            SAMSUNG_IAP -> "Samsung Galaxy Store IAP"
            APTOIDE_WALLET -> "Aptoide Wallet"
            AMAZON_IAP -> "Amazon Appstore IAP"
        }

    companion object {
        fun fromBackendValueOrNull(raw: String?): PaymentMethod? {
            // Null and whitespace-only input both end up blank, so both return null before any
            // lookup.
            val normalized = raw?.trim().orEmpty()
            if (normalized.isBlank()) {
                return null
            }

            // The match ignores case, so "HUAWEI_IAP" finds HUAWEI_IAP, and an unmatched value
            // returns null.
            return values().firstOrNull { it.backendValue.equals(normalized, ignoreCase = true) }
        }

        fun fromBackendValue(raw: String): PaymentMethod {
            // Strict variant that throws IllegalArgumentException, quoting the raw text, for any
            // value the lenient parser rejects.
            return requireNotNull(fromBackendValueOrNull(raw)) {
                "Unsupported payment method: $raw"
            }
        }
    }
}
