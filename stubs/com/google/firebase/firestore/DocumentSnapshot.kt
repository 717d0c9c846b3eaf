// Stand-in for com.google.firebase.firestore.DocumentSnapshot (com.google.firebase:
// firebase-firestore), which no registry here serves: one document of the in-memory store as read.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(
    /** Null when the document does not exist. */
    val data: Map<String, Any?>?,
) {
    fun exists(): Boolean = data != null

    /** A dotted field path reads into nested maps. */
    operator fun get(field: String): Any? =
        field.split('.').fold(data as Any?) { value, key -> (value as? Map<*, *>)?.get(key) }
}
