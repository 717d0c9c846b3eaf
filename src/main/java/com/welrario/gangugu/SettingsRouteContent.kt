/*
 * Hosts SettingsScreen and routes its actions: back, opening About, and two sign-out paths that
 * end the session through AuthViewModel before navigating to Login.
 */
package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.ui.screens.SettingsScreen

class SettingsRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Obtained through Hilt; signOut is called on it before each navigation to Login, so the
        // session ends before the Login screen appears.
        val authViewModel: AuthViewModel = hiltViewModel()
        SettingsScreen(
            onBack = { navController.popBackStack() },
            onSignOutConfirmed = {
                authViewModel.signOut()
                navController.navigate(ScreenRoute.Login.route) {
                    // Removing Home and everything above it means Back from Login cannot return to
                    // Settings or Home.
                    popUpTo(ScreenRoute.Home.route) { inclusive = true }
                }
            },
            // Signs out and clears the whole back stack before showing Login
            onAccountDeleted = {
                authViewModel.signOut()
                navController.navigate(ScreenRoute.Login.route) {
                    popUpTo(navController.graph.startDestinationId) { inclusive = true }
                    // launchSingleTop stops a second Login copy from being stacked if Login is
                    // already on top.
                    launchSingleTop = true
                }
            },
            onNavigateToAbout = { navController.navigate(ScreenRoute.About.route) },
        )
    }
}
