// Stand-in for DataSnapshot, ValueEventListener, DatabaseError and DatabaseException of the
// Realtime Database (com.google.firebase:firebase-database), which no registry here serves.
package com.google.firebase.database

class DataSnapshot internal constructor(private val tree: Any?) {
    /** Rebuilds the stored tree as the class: its no-argument constructor, then its fields by name. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? = ObjectMapping.fromTree(tree, valueType) as T?
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

/** The in-memory tree never refuses a listener, so nothing makes one here. */
class DatabaseError internal constructor(val message: String) {
    fun toException(): DatabaseException = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
