// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, with its Kotlin
// ParametersBuilder), which no registry here serves: events are kept in memory and written to the
// log instead of being uploaded.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    class Event(val name: String, val params: Bundle?)

    private val logged = mutableListOf<Event>()

    /** What has been logged so far, oldest first. */
    val events: List<Event> get() = synchronized(logged) { logged.toList() }

    fun logEvent(name: String, params: Bundle?) {
        synchronized(logged) { logged += Event(name, params?.let(::Bundle)) }
        Log.i("FirebaseAnalytics", "event $name ${params ?: ""}")
    }

    companion object {
        private val shared by lazy { FirebaseAnalytics() }

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): FirebaseAnalytics = shared
    }
}

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)
}
