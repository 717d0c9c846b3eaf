/*
 * Lets code that Hilt does not inject fetch RateAppPromptManager from the application-wide
 * singleton component.
 */
package com.welrario.gangugu.ui.screens

import com.welrario.gangugu.core.rateapp.RateAppPromptManager

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface RateAppEntryPoint {
    fun rateAppPromptManager(): RateAppPromptManager
}
