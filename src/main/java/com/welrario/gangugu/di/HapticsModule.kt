/*
 * Registers a Hilt binding in the singleton component so every request for HapticsRepository
 * receives one shared DataStoreHapticsRepository instance.
 */
package com.welrario.gangugu.di

import com.welrario.gangugu.core.haptics.DataStoreHapticsRepository
import com.welrario.gangugu.core.haptics.HapticsRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class HapticsModule {
    @Binds
    @Singleton
    abstract fun bindHapticsRepository(impl: DataStoreHapticsRepository): HapticsRepository
}
