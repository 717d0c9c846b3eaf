package com.welrario.gangugu.ui.screens

import com.welrario.gangugu.core.model.FavoriteGroup

/** Maps a list item index to the key of the favorite group at that index. */
private class MyGroupsLazyItemsKey(
    val key: (FavoriteGroup) -> Any,
    val items: List<FavoriteGroup>,
) : (Int) -> Any {
    /**
     * Index must be below items.size; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
