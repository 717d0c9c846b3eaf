// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, with its Kotlin
// extensions Firebase.remoteConfig and remoteConfigSettings), which no registry here serves:
// values come from the defaults XML the app sets; no remote template is published here, so a
// fetch brings nothing new and activating it changes no value.
package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.finishedTask

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        /** Twelve hours unless set, as the SDK's default. */
        var minimumFetchIntervalInSeconds: Long = 43_200L

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfig private constructor() {
    @Volatile
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    @Volatile
    private var defaults: Map<String, String> = emptyMap()

    @Volatile
    private var active: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = finishedTask {
        this.settings = settings
        null
    }

    /** Reads <entry><key/><value/></entry> pairs from the app's XML resource. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> = finishedTask {
        val values = LinkedHashMap<String, String>()
        applicationContext().resources.getXml(resourceId).use { parser ->
            var tag: String? = null
            var key: String? = null
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlResourceParser.START_TAG -> tag = parser.name
                    XmlResourceParser.END_TAG -> tag = null
                    XmlResourceParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> key?.let { values[it] = parser.text.trim() }
                    }
                }
            }
        }
        defaults = values
        null
    }

    /** Fetches the (empty) published template and activates it; true only if a value changed. */
    fun fetchAndActivate(): Task<Boolean> = finishedTask {
        val fetched = emptyMap<String, String>()
        (fetched != active).also { active = fetched }
    }

    fun getString(key: String): String = value(key) ?: ""

    fun getLong(key: String): Long = value(key)?.trim()?.toLongOrNull() ?: 0L

    fun getBoolean(key: String): Boolean = value(key)?.trim()?.lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    private fun value(key: String): String? = active[key] ?: defaults[key]

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared

        /**
         * The SDK is handed the application at start-up by its own content provider; the stand-in
         * has none, so it asks the running process for its application.
         */
        private fun applicationContext(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
}
