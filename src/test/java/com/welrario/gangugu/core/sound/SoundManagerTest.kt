package com.welrario.gangugu.core.sound

import android.app.Application
import android.content.Context
import android.media.SoundPool
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.welrario.gangugu.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SoundManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun newSoundManager() = SoundManager(context, DataStoreAudioSettingsRepository(context))

    // Settings arrive from DataStore on other threads and are collected on the main looper.
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met in time")
    }

    // DataStore runs each edit's transform on the caller's dispatcher, here the main looper, and
    // edits go one at a time. Idling until a later edit is through leaves none waiting on a looper
    // the next test no longer runs.
    @After
    fun drainStoreWrites() {
        val later = CoroutineScope(Dispatchers.IO).async {
            DataStoreAudioSettingsRepository(context).markIntroPlayed()
        }
        waitUntil { later.isCompleted }
    }

    @Test
    fun noCueIsPlayedWhileSoundIsOff() {
        val sound = newSoundManager()
        sound.init(context)
        val poolField = SoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
        val pool = shadowOf(poolField.get(sound) as SoundPool)
        pool.notifyResourceLoaded(R.raw.click, true)

        sound.setSoundEnabled(false)
        sound.playClick()
        assertFalse(pool.wasResourcePlayed(R.raw.click))

        sound.setSoundEnabled(true)
        sound.playClick()
        assertTrue(pool.wasResourcePlayed(R.raw.click))
    }

    @Test
    fun soundAndMusicSwitchesSurviveANewSoundManager() {
        val sound = newSoundManager()
        sound.setSoundEnabled(false)
        sound.setMusicEnabled(false)

        val reopened = newSoundManager()
        waitUntil { !reopened.isSoundEnabled() && !reopened.isMusicEnabled() }
    }
}
