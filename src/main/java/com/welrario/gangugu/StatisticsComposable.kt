/*
 * Shows StatisticsScreen with one back callback that pops the current entry, returning to
 * whichever screen opened statistics. The callback is remembered against navController to stay
 * stable across recompositions.
 */
package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.ui.screens.StatisticsScreen

@Composable
fun AnimatedContentScope.StatisticsComposable(
    navController: NavHostController,
    it: NavBackStackEntry
) {
    val navigateBack: () -> Unit = remember(navController) {
        {
            navController.popBackStack()
        }
    }

    StatisticsScreen(
        onBack = navigateBack
    )
}
