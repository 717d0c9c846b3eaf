package com.welrario.gangugu

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.navigation.NavHostController
import com.welrario.gangugu.core.sound.SoundManager
import com.welrario.gangugu.domain.model.UserProfile
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.update.AppUpdateUiState
import com.welrario.gangugu.presentation.update.AppUpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

// The splash's effects. The enter-app trigger holds the room a deep link joined and the fallback
// trigger the error of one that failed; navigateAfterSignIn routes on them once the splash ends.

internal suspend fun appUpdateEffect(appUpdateViewModel: AppUpdateViewModel) {
    ensureUpdateChecked(appUpdateViewModel)
}

internal suspend fun enterAppEffect(
    shouldShowProfileSetup: Boolean,
    context: Context,
    onlineLobbyViewModel: OnlineLobbyViewModel,
    appUpdateState: () -> AppUpdateUiState,
    splashMayFinish: () -> Boolean,
    setSplashMayFinish: (Boolean) -> Unit,
    optionalDismissed: () -> Boolean,
    setOptionalDismissed: (Boolean) -> Unit,
    soundManager: SoundManager,
    lastEnterAppTrigger: () -> String?,
    setLastEnterAppTrigger: (String?) -> Unit,
    lastFallbackTrigger: () -> String?,
    setLastFallbackTrigger: (String?) -> Unit,
) {
    // The splash may finish only once entry is allowed and no profile setup is pending; once it
    // may, this effect has nothing left to do.
    if (shouldShowProfileSetup || !appUpdateState().canEnterApp || splashMayFinish()) return
    val joining = mutableStateOf(false)
    // A link already joined or refused is not tried again when this effect restarts.
    val handled = mutableStateOf(lastEnterAppTrigger() != null || lastFallbackTrigger() != null)
    handleDeepLinkJoin(
        authResolved = true,
        context = context,
        model = onlineLobbyViewModel,
        appUpdateState = derivedStateOf(appUpdateState),
        deepLinkHandled = handled,
        deepLinkJoining = joining,
        soundManager = soundManager,
        deepLinkNavId = triggerState(lastEnterAppTrigger, setLastEnterAppTrigger),
        deepLinkError = triggerState(lastFallbackTrigger, setLastFallbackTrigger),
    )
    // The route after the splash depends on the join's answer, so the splash waits for it.
    snapshotFlow { joining.value }.first { !it }
    setSplashMayFinish(true)
}

internal suspend fun enterAppFlowEffect(
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    soundManager: SoundManager,
    lastEnterAppTrigger: () -> String?,
    setLastEnterAppTrigger: (String?) -> Unit,
    lastFallbackTrigger: () -> String?,
    setLastFallbackTrigger: (String?) -> Unit,
    currentProfile: () -> UserProfile?,
) {
    navigateAfterSignIn(
        navController = navController,
        snackbarHostState = snackbarHostState,
        scope = scope,
        soundManager = soundManager,
        deepLinkNavId = triggerState(lastEnterAppTrigger, setLastEnterAppTrigger),
        deepLinkError = triggerState(lastFallbackTrigger, setLastFallbackTrigger),
        currentProfileState = derivedStateOf(currentProfile),
    )
}

private fun triggerState(get: () -> String?, set: (String?) -> Unit) = object : MutableState<String?> {
    override var value: String?
        get() = get()
        set(value) = set(value)

    override fun component1() = value

    override fun component2() = set
}
