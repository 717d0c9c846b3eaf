// Stand-in for com.google.firebase.database.DatabaseReference (com.google.firebase:
// firebase-database), which no registry here serves: a path into the in-memory FirebaseDatabase.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.firebase.finishedTask

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    /** The last path segment; null for the root. */
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + FirebaseDatabase.segments(pathString))

    /** A new child under a fresh, time-ordered key; nothing is written yet. */
    fun push(): DatabaseReference = DatabaseReference(database, path + database.pushKey())

    fun setValue(value: Any?): Task<Void> = finishedTask {
        database.write(path, value)
        null
    }

    fun removeValue(): Task<Void> = setValue(null)

    /** The value stored here now, read once. */
    fun get(): Task<DataSnapshot> = finishedTask { DataSnapshot(database.read(path)) }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener =
        listener.also { database.addWatch(path, it) }

    fun removeEventListener(listener: ValueEventListener) = database.removeWatch(path, listener)
}
