package com.welrario.gangugu.ui.screens

import com.welrario.gangugu.core.model.FavoriteGroup

/** Maps a list item index to the content type of the favorite group at that index. */
private class MyGroupsLazyItemsContentType(
    val contentType: (FavoriteGroup) -> Any?,
    val items: List<FavoriteGroup>,
) : (Int) -> Any? {
    /**
     * Index must be within items; a null content type passes through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
