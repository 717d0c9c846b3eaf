// Stand-in for com.google.firebase.database.FirebaseDatabase (com.google.firebase:
// firebase-database), which no registry here serves: one in-memory JSON-like tree of nested maps,
// with value listeners on paths.
package com.google.firebase.database

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class FirebaseDatabase private constructor() {
    private class Watch(val path: List<String>, val listener: ValueEventListener)

    private val lock = Any()
    private var root: Any? = null
    private val watches = CopyOnWriteArrayList<Watch>()
    private val pushCount = AtomicLong()

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, segments(path))

    internal fun read(path: List<String>): Any? = synchronized(lock) {
        path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }
    }

    /** A null value removes the node; maps left empty vanish, as the database keeps no empty nodes. */
    internal fun write(path: List<String>, value: Any?) {
        val tree = ObjectMapping.toTree(value)
        synchronized(lock) { root = withChild(root, path, tree) }
        // Listeners above, at or below the changed node see a new value.
        watches.filter { it.path.startsWith(path) || path.startsWith(it.path) }
            .forEach { it.listener.onDataChange(DataSnapshot(read(it.path))) }
    }

    internal fun addWatch(path: List<String>, listener: ValueEventListener) {
        watches += Watch(path, listener)
        listener.onDataChange(DataSnapshot(read(path)))
    }

    internal fun removeWatch(path: List<String>, listener: ValueEventListener) {
        watches.removeAll { it.path == path && it.listener === listener }
    }

    /** Keys sort in the order they were made: time first, then a counter for keys made together. */
    internal fun pushKey(): String =
        "%011x%06x".format(System.currentTimeMillis(), pushCount.incrementAndGet() and 0xffffff)

    private fun withChild(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = LinkedHashMap<String, Any?>()
        (node as? Map<*, *>)?.forEach { (k, v) -> map[k.toString()] = v }
        val child = withChild(map[path.first()], path.drop(1), value)
        if (child == null) map.remove(path.first()) else map[path.first()] = child
        return map.ifEmpty { null }
    }

    private fun List<String>.startsWith(prefix: List<String>) = size >= prefix.size && subList(0, prefix.size) == prefix

    companion object {
        private val shared by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = shared

        internal fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }
    }
}
