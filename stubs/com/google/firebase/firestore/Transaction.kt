// Stand-in for com.google.firebase.firestore.Transaction (com.google.firebase:firebase-firestore),
// which no registry here serves: reads go straight to the locked store, writes wait until the
// transaction function has returned.
package com.google.firebase.firestore

class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    internal val writes = mutableListOf<() -> Unit>()
    internal val touched = linkedSetOf<String>()

    fun get(documentRef: DocumentReference): DocumentSnapshot = firestore.snapshot(documentRef.path)

    fun set(documentRef: DocumentReference, data: Any, options: SetOptions): Transaction = apply {
        touched += documentRef.path
        writes += { firestore.applySet(documentRef.path, data, options) }
    }
}
