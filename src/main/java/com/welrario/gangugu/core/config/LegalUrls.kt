/*
 * Builds the legal and support page URLs by adding fixed paths to one base address on each read;
 * trimEnd stops a trailing slash on the base from doubling before each path.
 */
package com.welrario.gangugu.core.config

/**
 * Central HTTPS URLs for legal / support pages.
 */
object LegalUrls {

    private val base: String
        get() = "https://studio-site.example".trimEnd('/')

    val privacyPolicy: String get() = "$base/privacy-policy"
    val terms: String get() = "$base/terms"
    val refundPolicy: String get() = "$base/refund-policy"
    val contact: String get() = "$base/contact"
    val support: String get() = "$base/support"
    val about: String get() = "$base/about"
}
