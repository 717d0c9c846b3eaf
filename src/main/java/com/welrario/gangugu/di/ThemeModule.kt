/*
 * Declares an empty Hilt module in the singleton component; it contributes no bindings.
 */
package com.welrario.gangugu.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object ThemeModule {}
