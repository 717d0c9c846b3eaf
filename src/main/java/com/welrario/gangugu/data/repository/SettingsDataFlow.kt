/*
 * Exposes a source flow of settings entities as SettingsData by collecting the source through a
 * new SettingsDataCollector, which forwards every converted value to the caller's collector.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.UserSettingsEntity
import com.welrario.gangugu.domain.repository.SettingsData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsDataFlow(private val source: Flow<UserSettingsEntity?>) :
    Flow<SettingsData?> {
    override suspend fun collect(collector: FlowCollector<SettingsData?>) {
        source.collect(SettingsDataCollector(collector))
    }
}
