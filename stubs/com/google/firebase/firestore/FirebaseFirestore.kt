// Stand-in for com.google.firebase.firestore.FirebaseFirestore (com.google.firebase:
// firebase-firestore), which no registry here serves: an in-memory document tree, keyed by
// document path, with Firestore's merge and dotted-path update rules, snapshot listeners and
// transactions that read and write under one lock.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.finishedTask
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore private constructor() {
    private class Watch(val path: String, val listener: EventListener<DocumentSnapshot>)

    private val lock = Any()
    private val documents = HashMap<String, Map<String, Any?>>()
    private val watches = CopyOnWriteArrayList<Watch>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    /** The function runs under the store's lock; its writes land only if it returns. */
    fun <TResult> runTransaction(function: Transaction.Function<TResult>): Task<TResult> = finishedTask {
        val transaction = Transaction(this)
        val result = synchronized(lock) {
            function.apply(transaction).also { transaction.writes.forEach { it() } }
        }
        transaction.writes.clear()
        transaction.touched.forEach(::notifyWatchers)
        result
    }

    internal fun snapshot(path: String): DocumentSnapshot = synchronized(lock) { DocumentSnapshot(documents[path]) }

    /** Caller holds the lock (or takes it through write/update). */
    internal fun applySet(path: String, data: Any, options: SetOptions?) {
        val incoming = normalize(data, Timestamp.now()) as? Map<*, *>
            ?: throw IllegalArgumentException("Document data must be a map.")
        @Suppress("UNCHECKED_CAST")
        incoming as Map<String, Any?>
        val existing = documents[path]
        documents[path] = if (options?.merge == true && existing != null) merged(existing, incoming) else incoming
    }

    internal fun applyUpdate(path: String, fields: Map<String, Any?>) {
        val existing = documents[path]
            ?: throw FirebaseFirestoreException("No document to update: $path")
        val now = Timestamp.now()
        var result = existing
        fields.forEach { (fieldPath, value) -> result = withField(result, fieldPath.split('.'), normalize(value, now)) }
        documents[path] = result
    }

    internal fun write(path: String, change: () -> Unit) {
        synchronized(lock) { change() }
        notifyWatchers(path)
    }

    internal fun watch(ref: DocumentReference, listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        val watch = Watch(ref.path, listener)
        watches += watch
        // Like the SDK, the listener first hears the document as it stands.
        listener.onEvent(snapshot(ref.path), null)
        return ListenerRegistration { watches -= watch }
    }

    private fun notifyWatchers(path: String) {
        watches.filter { it.path == path }.forEach { it.listener.onEvent(snapshot(path), null) }
    }

    /** Nested maps merge field by field; any other value replaces what was there. */
    private fun merged(existing: Map<String, Any?>, incoming: Map<String, Any?>): Map<String, Any?> {
        val result = LinkedHashMap(existing)
        incoming.forEach { (key, value) ->
            val old = result[key]
            @Suppress("UNCHECKED_CAST")
            result[key] = if (value is Map<*, *> && old is Map<*, *>) {
                merged(old as Map<String, Any?>, value as Map<String, Any?>)
            } else {
                value
            }
        }
        return result
    }

    /** Sets a.b.c, making maps on the way and replacing any value that is not a map. */
    private fun withField(map: Map<String, Any?>, path: List<String>, value: Any?): Map<String, Any?> {
        val result = LinkedHashMap(map)
        val head = path.first()
        result[head] = if (path.size == 1) {
            value
        } else {
            @Suppress("UNCHECKED_CAST")
            withField((map[head] as? Map<String, Any?>).orEmpty(), path.drop(1), value)
        }
        return result
    }

    /** Stores values as Firestore does: whole numbers as Long, decimals as Double, dates as Timestamp. */
    private fun normalize(value: Any?, now: Timestamp): Any? = when (value) {
        null, is String, is Boolean, is Long, is Double, is Timestamp -> value
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        is Date -> Timestamp(Math.floorDiv(value.time, 1000L), (Math.floorMod(value.time, 1000L) * 1_000_000).toInt())
        is FieldValue.ServerTimestamp -> now
        is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) ->
            (k as? String ?: throw IllegalArgumentException("Map keys must be strings.")) to normalize(v, now)
        }
        is Iterable<*> -> value.map { normalize(it, now) }
        is Array<*> -> value.map { normalize(it, now) }
        else -> throw IllegalArgumentException("Unsupported value type: ${value.javaClass.name}")
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}
