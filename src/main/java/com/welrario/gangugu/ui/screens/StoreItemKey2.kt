/*
 * Turns a per-item key function into an index-based one. It reads items on each call, so the key
 * follows the list's contents.
 */
package com.welrario.gangugu.ui.screens

// ─── Lambda class: StoreItemKey2 ─────────────────────────────────────────────────────────────────
internal class StoreItemKey2(private val key: (Triple<String, String, Int>) -> Any, private val items: List<Triple<String, String, Int>>) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
