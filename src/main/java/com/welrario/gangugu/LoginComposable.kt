package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.ui.screens.LoginScreen

@Composable
fun AnimatedContentScope.LoginComposable(navController: NavHostController, it: NavBackStackEntry) {
    val navigateToHome = remember(navController) {
        {
            navController.navigate(ScreenRoute.Home.route) {
                // Popping the whole graph inclusive removes Login and all below it (Splash is
                // already gone), so Back from Home leaves the app instead of reaching Login.
                popUpTo(navController.graph.id) { inclusive = true }
            }
        }
    }

    LoginScreen(
        onLoginSuccess = navigateToHome
    )
}
