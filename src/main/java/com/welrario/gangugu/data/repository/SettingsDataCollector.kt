/*
 * Wraps a downstream collector and turns each UserSettingsEntity it receives into SettingsData
 * that carries only the language and sound flag, forwarding a null entity as null.
 * SettingsDataFlow installs it as the collector for its source.
 */
package com.welrario.gangugu.data.repository

import com.welrario.gangugu.data.entity.UserSettingsEntity
import com.welrario.gangugu.domain.repository.SettingsData

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsDataCollector(private val downstream: FlowCollector<SettingsData?>) :
    FlowCollector<UserSettingsEntity?> {
    override suspend fun emit(value: UserSettingsEntity?) {
        val latest = value
        downstream.emit(
            latest?.let {
                SettingsData(
                    language = it.language,
                    soundEnabled = it.soundEnabled
                )
            }
        )
    }
}
