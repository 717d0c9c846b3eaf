/*
 * Hosts AboutScreen as a navigation destination, wiring its back action to pop the top entry off
 * the NavHostController the caller passes in.
 */
package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.ui.screens.AboutScreen

class AboutRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        AboutScreen(
            onBack = { navController.popBackStack() },
        )
    }
}
