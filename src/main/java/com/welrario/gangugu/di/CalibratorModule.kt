/*
 * Supplies the bot difficulty calibrator's Storage as one app-wide instance backed by a private
 * SharedPreferences file. Every calibrator that is injected therefore reads and writes the same
 * saved state across launches.
 */
package com.welrario.gangugu.di

import android.content.Context
import com.welrario.gangugu.game.ai.GanguBotDifficultyCalibrator
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object CalibratorModule {
    private const val PREFS_NAME = "gangu_bot_calibrator"

    @Provides
    @Singleton
    fun provideCalibratorStorage(
        @ApplicationContext context: Context
    ): GanguBotDifficultyCalibrator.Storage {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return SharedPreferencesCalibratorStorage(prefs)
    }
}
