/*
 * Keeps an in-memory list of favorite groups in a state flow that observers read through
 * favorites. Each method replaces the whole list, and collectors then receive the new value.
 */
package com.welrario.gangugu.core.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object FavoriteGroupsManager {
    private val _favorites = MutableStateFlow<List<FavoriteGroup>>(emptyList())
    val favorites: StateFlow<List<FavoriteGroup>> = _favorites.asStateFlow()

    fun toggleFavorite(id: String) {
        _favorites.value = _favorites.value.filter { it.id != id }
    }

    fun addFavorite(group: FavoriteGroup) {
        val current = _favorites.value
        // A group whose id is already present is ignored, so ids stay unique through this path.
        if (current.none { it.id == group.id }) {
            _favorites.value = current + group
        }
    }

    fun removeFavorite(id: String) {
        _favorites.value = _favorites.value.filterNot { it.id == id }
    }

    fun setFavorites(groups: List<FavoriteGroup>) {
        _favorites.value = groups
    }
}
