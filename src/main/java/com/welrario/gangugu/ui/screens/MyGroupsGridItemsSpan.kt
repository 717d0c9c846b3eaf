package com.welrario.gangugu.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.welrario.gangugu.core.model.FavoriteGroup

/** Maps a grid item index to the span of the favorite group at that index. */
private class MyGroupsGridItemsSpan(
    val span: LazyGridItemSpanScope.(FavoriteGroup) -> GridItemSpan,
    val items: List<FavoriteGroup>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Calls span inside the given scope for the group at index, which must lie within items.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(items[index])
}
