/*
 * Binds the sound interfaces in Hilt's singleton component: SoundController resolves to
 * SoundManager and AudioSettingsRepository to DataStoreAudioSettingsRepository, each built once
 * per application. Callers inject only the interface types, so implementations change here alone.
 */
package com.welrario.gangugu.di

import com.welrario.gangugu.core.sound.AudioSettingsRepository
import com.welrario.gangugu.core.sound.DataStoreAudioSettingsRepository
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.core.sound.SoundManager

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class SoundModule {

    @Binds
    @Singleton
    abstract fun bindSoundController(impl: SoundManager): SoundController

    @Binds
    @Singleton
    abstract fun bindAudioSettingsRepository(
        impl: DataStoreAudioSettingsRepository
    ): AudioSettingsRepository

}
