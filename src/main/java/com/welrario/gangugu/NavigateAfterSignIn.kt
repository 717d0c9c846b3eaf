/*
 * Picks the first screen after the splash. A joined deep-link room wins, then an error snackbar is
 * shown, then routing goes to Home or Login depending on whether a profile is loaded. Each
 * navigation pops Splash inclusively, so Back can't return to it.
 */
package com.welrario.gangugu

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.welrario.gangugu.core.sound.SoundManager
import com.welrario.gangugu.domain.model.UserProfile
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.ui.components.showErrorAsync
import kotlinx.coroutines.CoroutineScope

internal suspend fun navigateAfterSignIn(
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    soundManager: SoundManager,
    deepLinkNavId: MutableState<String?>,
    deepLinkError: MutableState<String?>,
    currentProfileState: State<UserProfile?>,
) {
    deepLinkNavId.value?.let { roomId ->
        navController.navigate(ScreenRoute.Room.createRoute(roomId)) {
            popUpTo(ScreenRoute.Splash.route) { inclusive = true }
        }
        // Returning here skips the error snackbar and the sign-in sound.
        return
    }
    // The snackbar is shown, and routing to Home or Login still follows.
    deepLinkError.value?.let { msg ->
        snackbarHostState.showErrorAsync(scope, msg)
    }
    if (currentProfileState.value != null) {
        soundManager.playSignInSuccess()
        navController.navigate(ScreenRoute.Home.route) {
            popUpTo(ScreenRoute.Splash.route) { inclusive = true }
        }
    } else {
        navController.navigate(ScreenRoute.Login.route) {
            popUpTo(ScreenRoute.Splash.route) { inclusive = true }
        }
    }
}
