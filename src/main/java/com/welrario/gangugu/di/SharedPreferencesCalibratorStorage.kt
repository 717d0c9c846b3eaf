/*
 * Backs the bot difficulty calibrator's Storage with SharedPreferences: reads pass straight
 * through, while putInt and clear write with apply, which updates memory at once and persists
 * asynchronously.
 */
package com.welrario.gangugu.di

import android.content.SharedPreferences

import com.welrario.gangugu.game.ai.GanguBotDifficultyCalibrator

class SharedPreferencesCalibratorStorage(
    private val prefs: SharedPreferences,
) : GanguBotDifficultyCalibrator.Storage {

    override fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    override fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }
}
