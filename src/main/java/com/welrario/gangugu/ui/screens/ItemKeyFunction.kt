/*
 * Turns a list index into an item key by applying key to the item at that index.
 */
package com.welrario.gangugu.ui.screens

class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
