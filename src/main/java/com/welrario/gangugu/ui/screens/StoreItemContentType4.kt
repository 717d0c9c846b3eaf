/*
 * Adapts a per-item content-type function into an index-based one by reading items at the given
 * index, which must be in range.
 */
package com.welrario.gangugu.ui.screens

// ─── Lambda class: StoreItemContentType4 ─────────────────────────────────────────────────────────
internal class StoreItemContentType4(
    private val contentType: (Triple<String, String, Int>) -> Any?,
    private val items: List<Triple<String, String, Int>>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
