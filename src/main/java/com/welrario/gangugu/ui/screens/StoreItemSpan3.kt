/*
 * Adapts a per-item span function into the index-based form a lazy grid span callback takes. The
 * span scope passes through unchanged, and the index picks the item from items, so an invalid
 * index throws.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// ─── Lambda class: StoreItemSpan3 ────────────────────────────────────────────────────────────────
internal class StoreItemSpan3(private val span: (LazyGridItemSpanScope, Triple<String, String, Int>) -> GridItemSpan, private val items: List<Triple<String, String, Int>>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan {
        return span(p1, items[p2])
    }
}
