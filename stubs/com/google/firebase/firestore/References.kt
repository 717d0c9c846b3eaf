// Stand-in for CollectionReference and DocumentReference of Firestore (com.google.firebase:
// firebase-firestore), which no registry here serves: paths into the in-memory FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.finishedTask

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, internal val path: String) {
    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = finishedTask { firestore.snapshot(path) }

    fun set(data: Any): Task<Void> = store(data, null)

    fun set(data: Any, options: SetOptions): Task<Void> = store(data, options)

    /** Keys are field paths: "a.b" changes field b inside map a and leaves the rest of a alone. */
    fun update(data: Map<String, Any?>): Task<Void> = finishedTask {
        firestore.write(path) { firestore.applyUpdate(path, data) }
        null
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.watch(this, listener)

    private fun store(data: Any, options: SetOptions?): Task<Void> = finishedTask {
        firestore.write(path) { firestore.applySet(path, data, options) }
        null
    }
}
