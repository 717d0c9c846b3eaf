/*
 * A named, identified set of player names together with a grid size.
 */
package com.welrario.gangugu.core.model

data class FavoriteGroup(
    val id: String,
    val name: String,
    val playerNames: List<String>,
    val gridSize: Int,
)
