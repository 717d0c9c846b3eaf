/*
 * Maps a grid index to the content type of the item at that index. An out-of-range index throws.
 */
package com.welrario.gangugu.ui.screens

internal class StoreItemContentType9(private val contentType: (Triple<String, String, Int>) -> Any?, private val items: List<Triple<String, String, Int>>) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
