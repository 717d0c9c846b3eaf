/*
 * Holds one purchasable item's id, display text and price.
 */
package com.welrario.gangugu.ui.screens.game.components

data class ConsumableInfo(
    val id: String,
    val title: String,
    val description: String,
    val price: Int
)
