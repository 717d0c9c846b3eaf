/*
 * Hosts UpgradeScreen, sending a chosen tier and price to the payment route, pushing Login on top
 * of this screen, and popping back on exit.
 */
package com.welrario.gangugu

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.ui.screens.UpgradeScreen

class UpgradeRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        UpgradeScreen(
            onNavigateToPayment = { tier, price ->
                navController.navigate("payment/${Uri.encode(tier)}/${Uri.encode(price)}")
            },
            onNavigateToLogin = {
                navController.navigate(ScreenRoute.Login.route)
            },
            onBack = {
                navController.popBackStack()
            },
        )
    }
}
