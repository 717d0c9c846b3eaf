/*
 * Builds one object graph per test from the real repository and service classes, on an in-memory
 * Room database, with URLs taken from the servers started in servers. Kotlin runs property
 * initializers and init in declaration order, so each val is built after the ones it takes, and
 * the URL properties are set only once the servers are running. The owning test creates the graph
 * as a field and must call stop in @After. signUp creates and syncs an account. awaitMain pumps
 * the Robolectric main looper so that main-thread coroutines make progress.
 */
package com.welrario.gangugu.presentation

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.room.Room
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.welrario.gangugu.core.model.EconomyLocalStore
import com.welrario.gangugu.core.sound.DataStoreAudioSettingsRepository
import com.welrario.gangugu.core.sound.SoundManager
import com.welrario.gangugu.data.database.GanguDatabase
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.data.model.UserDocument
import com.welrario.gangugu.data.repository.AuthRepositoryImpl
import com.welrario.gangugu.data.repository.UserDataRepositoryImpl
import com.welrario.gangugu.data.service.WalletServiceImpl
import com.welrario.gangugu.monetization.data.MonetizationApiClient
import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.data.PaymentCountryHintsProvider
import com.welrario.gangugu.stubs.server.StandInServers
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The app's singletons built as the Dagger component builds them, on an in-memory database, with
 * every server setting pointed at the stand-ins started here.
 */
class AppGraph {
    val app = RuntimeEnvironment.getApplication()
    val servers = StandInServers().start()
    /**
     * allowMainThreadQueries lets the DAOs be queried from the main thread, where the test body
     * and awaitMain run.
     */
    val db = Room.inMemoryDatabaseBuilder(app, GanguDatabase::class.java).allowMainThreadQueries().build()
    val auth = FirebaseAuth.getInstance()
    val firestore = FirebaseFirestore.getInstance()
    val health = ApiHealthRepository(app)
    val okHttp = OkHttpClient()
    val userData = UserDataRepositoryImpl(
        db.userProfileDao(), db.userWalletDao(), db.userSettingsDao(), db.userStoreDao(),
        db.userPerformanceDao(), db.matchHistoryDao(), db.favoriteGroupDao(), firestore,
    )
    val apiClient = MonetizationApiClient(okHttp, auth, health)
    /**
     * monetization takes apiClient and userData and is then passed on to wallet and
     * authRepository, so these lines must stay in this order.
     */
    val monetization = MonetizationRepository(apiClient, auth, userData, PaymentCountryHintsProvider(app))
    val wallet = WalletServiceImpl(app, auth, userData, monetization, db.pendingServerOpDao())
    val economy = EconomyLocalStore(app)
    val audio = DataStoreAudioSettingsRepository(app)
    val sound = SoundManager(app, audio)
    val authRepository = AuthRepositoryImpl(app, auth, firestore, userData, monetization)

    /**
     * Each key becomes a gangugu.url.<key> system property in init and is cleared again in stop.
     * backend, health and hints all share the HTTP base URL.
     */
    private val urls = mapOf(
        "backend" to servers.httpBaseUrl,
        "health" to servers.httpBaseUrl,
        "hints" to servers.httpBaseUrl,
        "update" to servers.updateBaseUrl,
        "online" to servers.roomWebSocketUrl,
        "quick" to servers.quickMatchUrl,
    )

    init {
        urls.forEach { (name, url) -> System.setProperty("gangugu.url.$name", url) }
        // The health check only probes the server on a network the system has validated.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Attaches the two capabilities to whichever network cm reports as active, so a lookup of
        // the active network's capabilities sees both.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** A new signed-in account whose Firestore profile holds [coins], which the backend takes over. */
    fun signUp(coins: Long, name: String = "P"): String = runBlocking {
        // A random UUID makes each email unique, so several sign-ups in one graph never meet an
        // existing account.
        val email = "p${UUID.randomUUID()}@example.test"
        val uid = auth.createUserWithEmailAndPassword(email, "secret1").await().user!!.uid
        // The profile with the given coins is written before syncFromCloud reads it. Each await
        // blocks until its task completes, so the uid is returned only after both steps.
        firestore.collection(UserDocument.COLLECTION).document(uid)
            .set(UserDocument.initialForNewUser(name, email, coins)).await()
        // As the app's profile observer does once a user signs in.
        userData.syncFromCloud(uid).getOrThrow()
        uid
    }

    /** Runs the main looper (where view models work) until [done] holds, for up to 10 s. */
    fun awaitMain(done: () -> Boolean) {
        // Each pass idles the main looper once and then sleeps 20 ms so that work on other threads
        // can post back. The final assert re-checks done, so a condition that turns true right at
        // the deadline still passes.
        val deadline = System.currentTimeMillis() + 10_000L
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20L)
        }
        assertTrue("timed out", done())
    }

    fun stop() {
        // Each step undoes part of the setup: the sign-in from signUp, the health checks, the
        // servers, the database, and the properties set in init.
        auth.signOut()
        health.stop()
        servers.stop()
        db.close()
        urls.keys.forEach { System.clearProperty("gangugu.url.$it") }
    }
}
