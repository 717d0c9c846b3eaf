/*
 * Maps a grid index to the key of the item at that index.
 */
package com.welrario.gangugu.ui.screens

internal class StoreItemKey7(private val key: (Triple<String, String, Int>) -> Any, private val items: List<Triple<String, String, Int>>) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any = key(items[p1])
}
