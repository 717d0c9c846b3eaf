/*
 * Contract for observing the haptics setting as a stream and changing it from a coroutine.
 */
package com.welrario.gangugu.core.haptics

import kotlinx.coroutines.flow.Flow

interface HapticsRepository {
    val hapticsEnabled: Flow<Boolean>
    suspend fun setHapticsEnabled(enabled: Boolean)
}
