// Stand-in for FieldValue, SetOptions, EventListener, ListenerRegistration and
// FirebaseFirestoreException of Firestore (com.google.firebase:firebase-firestore), which no
// registry here serves.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

sealed class FieldValue {
    /** Replaced by the store's clock when the write lands. */
    internal object ServerTimestamp : FieldValue()

    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp
    }
}

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        /** Fields in the data are written (nested maps field by field); all others stay. */
        @JvmStatic
        fun merge(): SetOptions = SetOptions(merge = true)
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : FirebaseException(message)
