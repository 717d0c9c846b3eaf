package com.welrario.gangugu.ui.screens

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import dagger.hilt.android.internal.lifecycle.NoHiltViewModels
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.welrario.gangugu.core.analytics.AdRewardAnalytics
import com.welrario.gangugu.core.haptics.DataStoreHapticsRepository
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.core.model.RoomPerformanceLocalStore
import com.welrario.gangugu.core.sound.DataStoreAudioSettingsRepository
import com.welrario.gangugu.core.sound.SoundServiceLocator
import com.welrario.gangugu.data.database.GanguDatabase
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.data.model.UserDocument
import com.welrario.gangugu.data.online.OnlineSocketClientManager
import com.welrario.gangugu.data.remote.RemoteConfigRepository
import com.welrario.gangugu.data.repository.AuthRepositoryImpl
import com.welrario.gangugu.data.repository.SignupRewardRepository
import com.welrario.gangugu.data.repository.UserDataRepositoryImpl
import com.welrario.gangugu.data.service.WalletServiceImpl
import com.welrario.gangugu.monetization.NowPaymentsManager
import com.welrario.gangugu.monetization.ads.AdManager
import com.welrario.gangugu.monetization.ads.AdPolicyController
import com.welrario.gangugu.monetization.ads.LevelPlayAdProvider
import com.welrario.gangugu.monetization.data.MonetizationApiClient
import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.data.PaymentCountryHintsProvider
import com.welrario.gangugu.monetization.gateway.NowPaymentsGatewayClient
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.presentation.favorites.FavoritesViewModel
import com.welrario.gangugu.presentation.home.HomeEconomyViewModel
import com.welrario.gangugu.presentation.lan.LanLobbyViewModel
import com.welrario.gangugu.presentation.monetization.MonetizationViewModel
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.settings.SettingsViewModel
import com.welrario.gangugu.presentation.stats.StatisticsViewModel
import com.welrario.gangugu.presentation.store.StoreViewModel
import com.welrario.gangugu.presentation.topup.TopUpViewModel
import com.welrario.gangugu.stubs.server.StandInServers
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The objects Hilt would hand the screens, on an in-memory Room and the stand-ins. */
class ScreenTestGraph {
    val app = RuntimeEnvironment.getApplication()
    val db = Room.inMemoryDatabaseBuilder(app, GanguDatabase::class.java).allowMainThreadQueries().build()
    val auth = FirebaseAuth.getInstance()
    val firestore = FirebaseFirestore.getInstance()
    val health = ApiHealthRepository(app)
    val userData = UserDataRepositoryImpl(
        db.userProfileDao(), db.userWalletDao(), db.userSettingsDao(), db.userStoreDao(),
        db.userPerformanceDao(), db.matchHistoryDao(), db.favoriteGroupDao(), firestore,
    )
    val monetization = MonetizationRepository(
        MonetizationApiClient(OkHttpClient(), auth, health), auth, userData, PaymentCountryHintsProvider(app),
    )
    val wallet = WalletServiceImpl(app, auth, userData, monetization, db.pendingServerOpDao())
    val economy = EconomyLocalStore(app)
    val sound = SoundServiceLocator.controller()
    val authRepository = AuthRepositoryImpl(app, auth, firestore, userData, monetization)
    val audioSettings = DataStoreAudioSettingsRepository(app)

    // The auth stand-in lives for the whole test run; each screen test starts as a guest.
    init { auth.signOut() }
    val signupReward = SignupRewardRepository(auth, firestore, monetization)

    // Stored up front: a view model that finds no guest id writes one from the main looper, and a
    // write left there when a test ends stalls the next test's writes.
    init { runBlocking { GuestAccountManager.ensureGuestId(app) } }

    // The room view models the activity holds and hands the multiplayer routes.
    val lanLobby by lazy { LanLobbyViewModel(app, userData, auth, wallet, economy, RoomPerformanceLocalStore(app), sound) }
    val onlineLobby by lazy {
        OnlineLobbyViewModel(
            app, OnlineSocketClientManager(health), userData, auth, wallet, economy, RoomPerformanceLocalStore(app), sound,
        )
    }

    /** Answers hiltViewModel() for the screens, as the activity's Hilt factory does. */
    private val owner: ViewModelStoreOwner = object : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
        override val viewModelStore = ViewModelStore()
        override val defaultViewModelProviderFactory = viewModelFactory {
            initializer { AuthViewModel(authRepository, sound) }
            initializer {
                TopUpViewModel(
                    wallet, economy, sound, AdRewardAnalytics(app), RemoteConfigRepository(), signupReward, monetization,
                )
            }
            initializer { HomeEconomyViewModel(wallet, economy, sound, monetization, signupReward) }
            initializer {
                SettingsViewModel(authRepository, userData, audioSettings, DataStoreHapticsRepository(app))
            }
            initializer { FavoritesViewModel(app, authRepository, userData) }
            initializer { StoreViewModel(auth, userData, wallet, sound) }
            initializer { StatisticsViewModel(userData, authRepository, monetization) }
            initializer {
                val gateway = NowPaymentsGatewayClient(app, MonetizationApiClient(OkHttpClient(), auth, health))
                MonetizationViewModel(
                    NowPaymentsManager(monetization, gateway), AdManager(LevelPlayAdProvider(), AdPolicyController()),
                    monetization, PaymentCountryHintsProvider(app),
                )
            }
        }
    }

    /** Shows [content] in an activity, with the graph's view models. */
    private var shown: ActivityScenario<ScreenTestActivity>? = null

    fun show(content: @Composable () -> Unit): ActivityScenario<ScreenTestActivity> =
        showOnHost { CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content) }.also { shown = it }

    private var servers: StandInServers? = null

    /** Starts the server stand-ins and signs in a new account whose profile holds [coins], synced to Room. */
    fun signUp(coins: Long): String = runBlocking {
        val backend = StandInServers().start().also { servers = it }
        System.setProperty("gangugu.url.backend", backend.httpBaseUrl)
        val email = "p${UUID.randomUUID()}@example.test"
        val uid = auth.createUserWithEmailAndPassword(email, "secret1").await().user!!.uid
        firestore.collection(UserDocument.COLLECTION).document(uid)
            .set(UserDocument.initialForNewUser("P", email, coins)).await()
        userData.syncFromCloud(uid).getOrThrow()
        uid
    }

    fun close() {
        // An activity left open keeps its composition running into the next test, which then never idles.
        shown?.close()
        auth.signOut()
        servers?.stop()
        System.clearProperty("gangugu.url.backend")
        health.stop()
        db.close()
    }
}

/** Runs the main looper, where the view models' coroutines and delays run, until [done]. */
fun ComposeTestRule.runLooperUntil(done: () -> Boolean) = waitUntil(20_000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    Thread.sleep(5)
    done()
}

/** Waits up to 10 s for [done], letting Compose idle first each time: that also runs the main looper, where the view models work. */
fun ComposeTestRule.idleUntil(done: () -> Boolean) = waitUntil(10_000) { waitForIdle(); done() }

/** Whether a node with exactly [text] is on screen now. */
fun ComposeTestRule.shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/**
 * Moves one frame by hand, for screens that never let the clock rest: the looper's clock for the
 * view models' work and the test clock for Compose's frames. It also waits a frame of real time,
 * so a timeout on the looper's clock (the online client's 10 s) can't run out before a server
 * on another thread has had that long to answer.
 */
fun ComposeTestRule.stepFrame() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    mainClock.advanceTimeByFrame()
    Thread.sleep(16)
}

/** Shows [content] in a [ScreenTestActivity]. */
fun showOnHost(content: @Composable () -> Unit): ActivityScenario<ScreenTestActivity> {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ScreenTestActivity::class.java))
    return ActivityScenario.launch(ScreenTestActivity::class.java).onActivity { it.setContent(content = content) }
}

/**
 * A host activity that answers hiltViewModel() as a Hilt activity would: under GanguGuApp with the
 * app's own Hilt view models, as MainActivity does but without its start-up; else with none.
 */
class ScreenTestActivity : ComponentActivity(), GeneratedComponentManager<Any> {
    private val hilt by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any =
        if (application is GeneratedComponentManager<*>) hilt.generatedComponent() else NoHiltViewModels
}
