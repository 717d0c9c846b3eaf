/*
 * Holds one process-wide SoundController, starting as NoOpSoundController until bind replaces it.
 */
package com.welrario.gangugu.core.sound

object SoundServiceLocator {
    @Volatile
    private var delegate: SoundController = NoOpSoundController

    fun bind(controller: SoundController) {
        delegate = controller
    }

    fun controller(): SoundController = delegate
}
