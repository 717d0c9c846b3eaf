/*
 * Application entry point: Hilt injects the calibrator storage and theme preferences store, then
 * onCreate passes them to process-wide managers and starts ads.
 */
package com.welrario.gangugu

import android.app.Application
import com.welrario.gangugu.core.design.BoardStyleManager
import com.welrario.gangugu.core.design.ThemeManager
import com.welrario.gangugu.core.design.ThemePreferencesStore
import com.welrario.gangugu.game.ai.GanguBotDifficultyCalibrator
import com.welrario.gangugu.monetization.ads.LevelPlayInitializer
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@HiltAndroidApp
class GanguGuApp : Hilt_GanguGuApp() {

    @Inject
    lateinit var calibratorStorage: GanguBotDifficultyCalibrator.Storage

    @Inject
    lateinit var themePreferencesStore: ThemePreferencesStore

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others; this scope is
     * never cancelled, so it lives for the process.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate() {
        // Must run first: Hilt's generated base injects the lateinit fields here.
        super.onCreate()
        // Install the calibrator's storage before the rest of the app starts up.
        GanguBotDifficultyCalibrator.installStorage(calibratorStorage)

        // Both managers share one store and scope.
        BoardStyleManager.init(themePreferencesStore, applicationScope)
        ThemeManager.init(themePreferencesStore, applicationScope)

        LevelPlayInitializer.initialize(this)
    }
}
