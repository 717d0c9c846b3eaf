package com.welrario.gangugu.data.remote

import com.welrario.gangugu.R
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteConfigRepository @Inject constructor() {
    private val remoteConfig = Firebase.remoteConfig

    /**
     * Nothing here is awaited, so getters called before the first fetch activates return the XML
     * defaults.
     */
    init {
        val configSettings = remoteConfigSettings {
            // How often to fetch the values (12 hours in seconds)
            minimumFetchIntervalInSeconds = 43_200L
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        
        // Load defaults from res/xml/remote_config_defaults.xml
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // Fetch values from Firebase and activate them (throttled by the minimum fetch interval)
        remoteConfig.fetchAndActivate()
    }

    /**
     * Getters never fetch; they return the last activated value, else the XML default.
     */
    fun getLong(key: String): Long = remoteConfig.getLong(key)
    fun getString(key: String): String = remoteConfig.getString(key)
    fun getBoolean(key: String): Boolean = remoteConfig.getBoolean(key)
}
