/*
 * Connects GameSetupScreen to navigation. When a room is created, the room id is turned into the
 * game route and opened; back simply pops the stack. Both callbacks are remembered against
 * navController, so recompositions pass the same lambdas.
 */
package com.welrario.gangugu

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.ui.screens.GameSetupScreen

@Composable
fun AnimatedContentScope.GameSetupComposable(
    navController: NavHostController,
    it: NavBackStackEntry
) {
    val navigateToGame = remember(navController) {
        { roomId: String ->
            navController.navigate(ScreenRoute.Game.createRoute(roomId))
        }
    }

    val navigateBack: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }

    GameSetupScreen(
        onRoomCreated = navigateToGame,
        onBack = navigateBack
    )
}
