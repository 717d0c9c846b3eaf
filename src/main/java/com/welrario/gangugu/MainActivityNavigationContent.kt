/*
 * Builds the start destination's content: a splash screen with an app update gate and a snackbar
 * host drawn over it, all in one full-size Box. invoke collects the signed-in user, the profile
 * and the update UI state. It then starts effects that check for updates and decide when the app
 * may be entered, handing them getter and setter lambdas for locally remembered flags so they read
 * and write current values. When the splash reports it has finished, the enter-app flow is
 * launched once on the composition's scope. Update actions from the gate either call the update
 * view model or start system intents, and a failed intent shows a snackbar error.
 */
package com.welrario.gangugu

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welrario.gangugu.core.sound.SoundManager
import com.welrario.gangugu.core.startup.StartupCheckResult
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.update.AppUpdateViewModel
import com.welrario.gangugu.ui.components.AppUpdateGate
import com.welrario.gangugu.ui.components.showErrorAsync
import com.welrario.gangugu.ui.screens.SplashScreen
import kotlinx.coroutines.launch

/**
 * The constructor holds the objects the composable shares with its effects. navController is the
 * one the enter-app flow is given, and a null startupChecksResult keeps phase1Ready false.
 */
internal class MainActivityNavigationContent(
    private val authViewModel: AuthViewModel,
    private val onlineLobbyViewModel: OnlineLobbyViewModel,
    private val soundManager: SoundManager,
    private val startupChecksResult: StartupCheckResult?,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        val snackbarHostState = remember { SnackbarHostState() }
        // Keeps the State object as well as the delegated value, so it can be a stable remember
        // key for onSplashFinished while the currentProfile getter still reads the latest profile.
        val currentProfileState = authViewModel.currentProfile.collectAsState()
        val currentProfile by currentProfileState
        val currentUser by authViewModel.currentUser.collectAsState()
        // hiltViewModel resolves against the current ViewModelStoreOwner, so the same instance is
        // returned across recompositions of this destination.
        val appUpdateViewModel: AppUpdateViewModel = hiltViewModel()
        // Uses the same State-plus-delegate pattern as the profile: appUpdateUiState is a remember
        // key for the store callback, while appUpdateState is read directly.
        val appUpdateUiState = appUpdateViewModel.uiState.collectAsState()
        val appUpdateState by appUpdateUiState

        // Example: with a signed-in user and a null profile this is true, which keeps
        // splashReadyToFinish false.
        val shouldShowProfileSetup = currentUser != null && currentProfile == null
        // These flags survive recomposition but reset if this content leaves composition. The
        // effects reach them only through the getter and setter lambdas below.
        var splashMayFinish by remember { mutableStateOf(false) }
        var optionalDismissed by remember { mutableStateOf(false) }
        var isEnteringAppFlow by remember { mutableStateOf(false) }
        var lastEnterAppTrigger by remember { mutableStateOf<String?>(null) }
        var lastFallbackTrigger by remember { mutableStateOf<String?>(null) }

        // Keyed on Unit, so the update effect starts once when this content enters composition and
        // is not restarted by recomposition.
        LaunchedEffect(Unit) {
            appUpdateEffect(
                appUpdateViewModel = appUpdateViewModel
            )
        }

        // LaunchedEffect cancels the running effect and relaunches it whenever either key changes.
        // For example, canEnterApp going from false to true starts a new run with the current
        // values.
        LaunchedEffect(shouldShowProfileSetup, appUpdateState.canEnterApp) {
            enterAppEffect(
                shouldShowProfileSetup = shouldShowProfileSetup,
                context = context,
                onlineLobbyViewModel = onlineLobbyViewModel,
                appUpdateState = { appUpdateState },
                splashMayFinish = { splashMayFinish },
                setSplashMayFinish = { splashMayFinish = it },
                optionalDismissed = { optionalDismissed },
                setOptionalDismissed = { optionalDismissed = it },
                soundManager = soundManager,
                lastEnterAppTrigger = { lastEnterAppTrigger },
                setLastEnterAppTrigger = { lastEnterAppTrigger = it },
                lastFallbackTrigger = { lastFallbackTrigger },
                setLastFallbackTrigger = { lastFallbackTrigger = it }
            )
        }

        // Starts the intent and reports a snackbar error if no activity could handle it.
        fun launchIntent(intent: Intent, errorMessage: String) {
            // runCatching catches any exception from startActivity, not only a missing handler, so
            // every launch failure shows the same message.
            runCatching { context.startActivity(intent) }
                .onFailure { snackbarHostState.showErrorAsync(scope, errorMessage) }
        }

        fun openInstallPermissionSettings() {
            // The package: URI opens this app's own install-unknown-apps permission page. NEW_TASK
            // allows the start from a non-activity context.
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.packageName)
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launchIntent(intent, "Unable to open install permission settings.")
        }

        // The order is significant. A missing file stops with a snackbar, and a missing install
        // permission opens settings and stops, so the user has to tap install again after granting
        // it. Only then is the installer intent built.
        fun installDownloadedUpdate() {
            val apkFile = appUpdateViewModel.downloadedApkFile()
            if (apkFile == null) {
                snackbarHostState.showErrorAsync(scope, "Update file is not ready yet.")
                return
            }
            if (!appUpdateViewModel.hasInstallPermission()) {
                openInstallPermissionSettings()
                return
            }
            // getUriForFile needs this authority to match a FileProvider that covers the APK's
            // directory, and it throws IllegalArgumentException otherwise.
            val apkUri = FileProvider.getUriForFile(context, "com.welrario.gangugu.fileprovider", apkFile)
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                data = apkUri
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Gives the installer temporary read access to the content URI, since it cannot
                // read the app's file directly.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            launchIntent(intent, "Unable to open the update installer.")
        }

        fun openStoreUpdate() {
            // Reads the update info when the callback runs. A null updateInfo or a blank URL falls
            // through to the snackbar.
            val storeUrl = appUpdateState.updateInfo?.storeUrl
            if (!storeUrl.isNullOrBlank()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                launchIntent(intent, "Unable to open the update page.")
                return
            }
            snackbarHostState.showErrorAsync(scope, "Store update is not configured yet.")
        }

        // Requires both conditions. For example, a non-null result with canEnterApp false still
        // gives phase1Ready false.
        val startupChecksDone = startupChecksResult != null && appUpdateState.canEnterApp
        // The splash may finish once the enter-app effect allows it, no profile setup is pending,
        // the optional update was not dismissed, and the update gate allows entry.
        val splashReadyToFinish = !shouldShowProfileSetup && splashMayFinish && !optionalDismissed && appUpdateState.canEnterApp
        Box(modifier = Modifier.fillMaxSize()) {
            // Remembered so that SplashScreen receives a stable callback. The flag and getter
            // lambdas read current values when the callback runs, so the keys only need to cover
            // the captured objects.
            val onSplashFinished = remember(scope, navController, currentProfileState, soundManager) {
                {
                    // Guards against starting the enter-app flow more than once.
                    if (!isEnteringAppFlow) {
                        isEnteringAppFlow = true
                        // Launched on the composition's scope, so leaving composition cancels the
                        // enter-app flow. isEnteringAppFlow is not reset here, so a later
                        // onSplashFinished call is ignored.
                        scope.launch {
                            enterAppFlowEffect(
                                navController = navController,
                                snackbarHostState = snackbarHostState,
                                scope = scope,
                                soundManager = soundManager,
                                lastEnterAppTrigger = { lastEnterAppTrigger },
                                setLastEnterAppTrigger = { lastEnterAppTrigger = it },
                                lastFallbackTrigger = { lastFallbackTrigger },
                                setLastFallbackTrigger = { lastFallbackTrigger = it },
                                currentProfile = { currentProfile }
                            )
                        }
                    }
                }
            }
            SplashScreen(
                phase1Ready = startupChecksDone,
                readyToFinish = splashReadyToFinish,
                onSplashFinished = onSplashFinished
            )

            // Queried directly on each recomposition rather than observed as state.
            val canInstallPackages = appUpdateViewModel.hasInstallPermission()
            val onRetryCheck = remember(appUpdateViewModel) { { appUpdateViewModel.retryCheck() } }
            val onDownloadUpdate = remember(appUpdateViewModel) { { appUpdateViewModel.downloadUpdate() } }
            // The local helpers capture context, scope and snackbarHostState. Keying on these,
            // plus animatedScope, builds a new lambda whenever one of them changes.
            val onInstallUpdate = remember(appUpdateViewModel, scope, animatedScope, context) {
                {
                    installDownloadedUpdate()
                }
            }
            val onOpenStoreUpdate = remember(appUpdateUiState, scope, animatedScope, context) {
                {
                    openStoreUpdate()
                }
            }
            val onOpenInstallPermission = remember(animatedScope, context, scope) {
                {
                    openInstallPermissionSettings()
                }
            }
            // Dismissing goes through the view model, which updates uiState. The local
            // optionalDismissed flag is changed only by the enter-app effect.
            val onDismissOptional = remember(appUpdateViewModel) {
                { appUpdateViewModel.dismissOptionalUpdate() }
            }
            val onContinueDespiteError = remember(appUpdateViewModel) {
                { appUpdateViewModel.continueDespiteError() }
            }

            // Drawn after the splash, so the gate sits above it in the Box.
            AppUpdateGate(
                uiState = appUpdateState,
                canInstallPackages = canInstallPackages,
                onRetryCheck = onRetryCheck,
                onDownloadUpdate = onDownloadUpdate,
                onInstallUpdate = onInstallUpdate,
                onOpenStoreUpdate = onOpenStoreUpdate,
                onOpenInstallPermission = onOpenInstallPermission,
                onDismissOptional = onDismissOptional,
                onContinueDespiteError = onContinueDespiteError
            )
            // Added last so snackbar errors appear over both the splash and the gate, at the
            // bottom center.
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
        }
    }
}
