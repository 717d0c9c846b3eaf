/*
 * Hosts PaymentScreen, feeding it the amount and price path arguments of the payment route, and
 * pops back the same way whether payment completes or is cancelled.
 */
package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.ui.screens.PaymentScreen

class PaymentRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing argument or a null arguments bundle becomes an empty string, so PaymentScreen
        // never receives null for either value.
        val amount = backStackEntry.arguments?.getString("amount") ?: ""
        val price = backStackEntry.arguments?.getString("price") ?: ""
        PaymentScreen(
            amount = amount,
            price = price,
            onPaymentComplete = {
                navController.popBackStack()
            },
            onCancel = {
                navController.popBackStack()
            },
        )
    }
}
