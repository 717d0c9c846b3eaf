/*
 * Navigation destinations; Game's route holds a roomId placeholder that createRoute fills in.
 */
package com.welrario.gangugu.presentation.navigation

sealed class Screen(val route: String) {
    object Login : Screen("login")
    object Home : Screen("home")
    object Lobby : Screen("lobby")
    object Game : Screen("game/{roomId}") {
        fun createRoute(roomId: String) = "game/$roomId"
    }
}
