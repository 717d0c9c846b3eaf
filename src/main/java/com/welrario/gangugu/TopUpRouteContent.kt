/*
 * Hosts TopUpScreen and turns its callbacks into navigation: purchases go to the payment route
 * with an encoded amount and price, while Login and the daily wheel are pushed on top, so Back
 * returns here.
 */
package com.welrario.gangugu

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.ui.screens.TopUpScreen

class TopUpRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        TopUpScreen(
            onNavigateToPayment = { amount, price ->
                navController.navigate("payment/${Uri.encode(amount)}/${Uri.encode(price)}")
            },
            onNavigateToLogin = {
                navController.navigate(ScreenRoute.Login.route)
            },
            onBack = {
                navController.popBackStack()
            },
            onSpin = {
                navController.navigate(ScreenRoute.DailyWheel.route)
            },
        )
    }
}
