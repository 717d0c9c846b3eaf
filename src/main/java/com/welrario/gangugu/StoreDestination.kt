/*
 * Builds the store destination, which pops itself on back and navigates to the literal "upgrade"
 * route on purchase.
 */
package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welrario.gangugu.ui.screens.StoreScreen

internal fun storeDestination(
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    StoreScreen(
        onBack = { navController.popBackStack() },
        onPurchaseClick = { navController.navigate("upgrade") }
    )
}
