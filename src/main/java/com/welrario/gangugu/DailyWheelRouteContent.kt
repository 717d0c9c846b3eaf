/*
 * Hosts DailyWheelScreen as a navigation destination; back pops the current entry, returning to
 * whichever screen pushed the wheel route, such as TopUp through its spin action.
 */
package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.ui.screens.DailyWheelScreen

class DailyWheelRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        DailyWheelScreen(
            onBack = { navController.popBackStack() },
        )
    }
}
