/*
 * Resolves a cell's span from the item at the index. The scope is forwarded so the function can
 * read grid details such as the line span.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class StoreItemSpan8(private val span: (LazyGridItemSpanScope, Triple<String, String, Int>) -> GridItemSpan, private val items: List<Triple<String, String, Int>>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan = span(p1, items[p2])
}
