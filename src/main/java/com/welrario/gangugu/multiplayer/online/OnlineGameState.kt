/*
 * Called numbers and keyed confirmation flags, both empty by default.
 */
package com.welrario.gangugu.multiplayer.online

data class OnlineGameState(
    val calledNumbers: List<Int> = emptyList(),
    val confirmations: Map<String, Boolean> = emptyMap()
)
