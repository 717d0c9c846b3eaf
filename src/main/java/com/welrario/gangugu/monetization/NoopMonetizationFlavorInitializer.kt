/*
 * Meets the initializer contract without doing anything, so callers can always invoke initialize.
 */
package com.welrario.gangugu.monetization

import android.app.Application
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NoopMonetizationFlavorInitializer @Inject constructor() : MonetizationFlavorInitializer {
    override fun initialize(application: Application) = Unit
}
