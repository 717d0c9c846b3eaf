/*
 * Pairs a post-game ad's coin amount with its label.
 */
package com.welrario.gangugu.feature.game

data class PostGameAdOffer(
    val coins: Long,
    val label: String,
)
