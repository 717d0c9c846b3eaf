/*
 * Dagger qualifier that tells one binding apart from others of the same type.
 */
package com.welrario.gangugu.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DownloadOkHttpClient
