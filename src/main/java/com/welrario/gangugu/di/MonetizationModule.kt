/*
 * Tells Hilt that any injection of AdProvider receives LevelPlayAdProvider, created once and
 * shared for the whole application component.
 */
package com.welrario.gangugu.di

import com.welrario.gangugu.monetization.ads.AdProvider
import com.welrario.gangugu.monetization.ads.LevelPlayAdProvider

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class MonetizationModule {
    @Binds
    @Singleton
    abstract fun bindAdProvider(impl: LevelPlayAdProvider): AdProvider
}
