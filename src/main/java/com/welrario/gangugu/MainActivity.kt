/*
 * Hosts the app's single activity. On creation it starts the injected sound, API-health and
 * pending-operation services and launches the startup checks. It then sets Compose content that
 * supplies the window size class and theme around the navigation graph. GanguAppNavigation builds
 * a NavHost that starts at the splash route, shares four Hilt view models across destinations and
 * switches background music whenever the current route changes. The startup result moves from the
 * activity's observable state into the splash destination, which recomposes once the checks
 * finish.
 */
package com.welrario.gangugu

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.welrario.gangugu.core.design.LocalWindowSizeClass
import com.welrario.gangugu.core.haptics.HapticsRepository
import com.welrario.gangugu.core.sound.MusicRoutePolicy
import com.welrario.gangugu.core.sound.SoundManager
import com.welrario.gangugu.core.sound.SoundServiceLocator
import com.welrario.gangugu.core.startup.StartupCheckResult
import com.welrario.gangugu.core.startup.StartupChecks
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.data.service.PendingServerOpReplayer
import com.welrario.gangugu.navigation.ScreenRoute
import com.welrario.gangugu.presentation.app.UiPreferencesViewModel
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.ui.theme.AppTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var soundManager: SoundManager

    @Inject
    lateinit var hapticsRepository: HapticsRepository

    @Inject
    lateinit var apiHealthRepository: ApiHealthRepository

    @Inject
    lateinit var pendingServerOpReplayer: PendingServerOpReplayer

    // The splash waits for this; it stays null until StartupChecks has answered.
    private var startupResult by mutableStateOf<StartupCheckResult?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first because Hilt injects the lateinit fields there; reading
        // soundManager before it would throw UninitializedPropertyAccessException.
        super.onCreate(savedInstanceState)
        soundManager.init(this)
        // soundManager is initialized with this context before it is registered, so it receives
        // this activity's lifecycle events only once it is ready.
        lifecycle.addObserver(soundManager)
        SoundServiceLocator.bind(soundManager)
        apiHealthRepository.start()
        pendingServerOpReplayer.start()
        // The checks run in lifecycleScope, so they are cancelled if the activity is destroyed.
        // After a recreation they run again, and startupResult starts from null again.
        lifecycleScope.launch { startupResult = StartupChecks.run(this@MainActivity) }

        setContent {
            // With initial = true, haptics count as enabled until the repository's flow emits its
            // first value.
            val hapticsEnabled by hapticsRepository.hapticsEnabled.collectAsState(initial = true)
            // Providing the size class through a composition local lets any screen read it without
            // a parameter.
            CompositionLocalProvider(LocalWindowSizeClass provides calculateWindowSizeClass(this)) {
                AppTheme(hapticsEnabled = hapticsEnabled) {
                    GanguAppNavigation(soundManager, startupResult)
                }
            }
        }
    }
}

@Composable
fun GanguAppNavigation(
    soundManager: SoundManager,
    result: StartupCheckResult? = null
) {

    val navController = rememberNavController()
    // These view models are created outside the NavHost, so they are scoped to the activity. Every
    // destination that receives them gets the same instance, and that instance outlives navigation
    // between lobby, room and game.
    val uiVm: UiPreferencesViewModel = hiltViewModel()
    val lanLobbyViewModel: LanLobbyViewModel = hiltViewModel()
    val authViewModel: AuthViewModel = hiltViewModel()
    val onlineLobbyViewModel: OnlineLobbyViewModel = hiltViewModel()
    val backStack by navController.currentBackStackEntryAsState()
    // The route is the destination's pattern with its placeholders, not the filled-in values. It
    // is null until the graph sets its first destination, and MusicRoutePolicy is then asked about
    // null.
    val currentRoute = backStack?.destination?.route

    // Switch background music whenever the visible route changes
    LaunchedEffect(currentRoute) {
        Log.i("GanguAppNavigation", "route: $currentRoute")
        val track = MusicRoutePolicy.trackForRoute(currentRoute)
        if (track == null) {
            soundManager.stopBGM()
        } else {
            soundManager.playMusic(track)
        }
    }

    NavHost(
        navController = navController,
        startDestination  = ScreenRoute.Splash.route,
        modifier          = Modifier.fillMaxSize()
    ) {
        composable(ScreenRoute.Splash.route) {
            // The factory returns a function, which is invoked with the destination's scope (this)
            // and its back stack entry.
            MainActivityNavigationContent(authViewModel, onlineLobbyViewModel, soundManager, result, navController)(this, it)
        }

        composable(ScreenRoute.Login.route) {
            LoginComposable(navController, it)
        }

        composable(ScreenRoute.Home.route) {
            HomeComposable(navController, it)
        }

        composable(ScreenRoute.Setup.route) {
            GameSetupComposable(navController, it)
        }

        composable(ScreenRoute.CreatingRoom.route) {
            CreatingRoomComposable(navController, lanLobbyViewModel, onlineLobbyViewModel, it)
        }

        composable(
            route     = ScreenRoute.Room.route,
            arguments = ScreenRoute.Room.arguments
        ) {
            RoomRouteContent(navController, lanLobbyViewModel, onlineLobbyViewModel, it)
        }
        composable(
            route = ScreenRoute.MyGroups.route,
        ) {
            // This destination is given no back stack entry, unlike its neighbours.
            MyGroupsRouteContent(navController, lanLobbyViewModel, onlineLobbyViewModel)
        }
        composable(
            route     = ScreenRoute.Game.route,
            arguments = ScreenRoute.Game.arguments
        ) {
            GameRouteContent(navController, lanLobbyViewModel, onlineLobbyViewModel, it)
        }
        composable(
            route     = ScreenRoute.Victory.route,
            arguments = ScreenRoute.Victory.arguments
        ) {
            VictoryRouteContent(navController, it)
        }

        composable(
            route     = ScreenRoute.SpecialVictory.route,
            arguments = ScreenRoute.SpecialVictory.arguments
        ) {
            specialVictoryDestination(navController)(this, it)
        }

        composable(ScreenRoute.Store.route) {
            storeDestination(navController)(this, it)
        }

        // "settings", "top_up", "upgrade" and the payment pattern are raw strings, so callers must
        // navigate with exactly these strings.
        composable("settings") {
            with(SettingsRouteContent(navController)) { invoke(it) }
        }

        composable(ScreenRoute.About.route) {
            with(AboutRouteContent(navController)) { invoke(it) }
        }

        composable("top_up") {
            with(TopUpRouteContent(navController)) { invoke(it) }
        }

        composable(ScreenRoute.DailyWheel.route) {
            with(DailyWheelRouteContent(navController)) { invoke(it) }
        }

        composable("upgrade") {
            with(UpgradeRouteContent(navController)) { invoke(it) }
        }

        // Both path segments are required and stay strings. For example, "payment/500/9.99" yields
        // amount "500" and price "9.99", and nothing here parses them as numbers.
        composable(
            route     = "payment/{amount}/{price}",
            arguments = listOf(
                navArgument("amount") { type = NavType.StringType },
                navArgument("price")  { type = NavType.StringType }
            )
        ) {
            with(PaymentRouteContent(navController)) { invoke(it) }
        }

        composable(ScreenRoute.Statistics.route) {
            StatisticsComposable(navController, it)
        }
    }
}
