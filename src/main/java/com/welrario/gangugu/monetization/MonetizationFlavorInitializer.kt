/*
 * Declares a single setup hook that receives the Application instance.
 */
package com.welrario.gangugu.monetization

import android.app.Application

interface MonetizationFlavorInitializer {
    fun initialize(application: Application)
}
