/*
 * Exercises WalletServiceImpl coin changes for signed-in users and for guests, against
 * StandInServers, a dead port and an in-memory Room database. A signed-in change goes to the
 * backend. When the backend call fails, the service queues a pending operation in
 * pendingServerOpDao, and PendingServerOpReplayer sends it once ApiHealthRepository finds the
 * backend healthy again. Each test sets the backend and health URLs through two system properties
 * with pointServersAt. tearDown clears both properties, signs out, and stops the health check and
 * the servers. A guest's balance is kept on the device by GuestAccountManager.
 */
package com.welrario.gangugu.data.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.room.Room
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.welrario.gangugu.core.model.GuestAccountManager
import com.welrario.gangugu.data.database.GanguDatabase
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.data.model.UserDocument
import com.welrario.gangugu.data.repository.UserDataRepositoryImpl
import com.welrario.gangugu.domain.economy.WalletChangeReason
import com.welrario.gangugu.monetization.data.MonetizationApiClient
import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.data.PaymentCountryHintsProvider
import com.welrario.gangugu.stubs.server.StandInServers
import java.net.ServerSocket
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class WalletServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val servers = StandInServers().start()
    private val db = Room.inMemoryDatabaseBuilder(app, GanguDatabase::class.java).allowMainThreadQueries().build()
    private val auth = FirebaseAuth.getInstance()
    private val firestore = FirebaseFirestore.getInstance()
    private val health = ApiHealthRepository(app)
    private val userData = UserDataRepositoryImpl(
        db.userProfileDao(), db.userWalletDao(), db.userSettingsDao(), db.userStoreDao(),
        db.userPerformanceDao(), db.matchHistoryDao(), db.favoriteGroupDao(), firestore,
    )
    private val monetization = MonetizationRepository(
        MonetizationApiClient(OkHttpClient(), auth, health), auth, userData, PaymentCountryHintsProvider(app),
    )
    private val wallet = WalletServiceImpl(app, auth, userData, monetization, db.pendingServerOpDao())

    /** A closed port: a request there fails at once, as an unreachable backend does. */
    private val deadUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"

    @Before
    fun validatedNetwork() {
        // The health check only probes the server on a network the system has validated.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun tearDown() {
        auth.signOut()
        health.stop()
        servers.stop()
        db.close()
        System.clearProperty("gangugu.url.backend")
        System.clearProperty("gangugu.url.health")
    }

    private fun pointServersAt(url: String) {
        System.setProperty("gangugu.url.backend", url)
        System.setProperty("gangugu.url.health", url)
    }

    /** A new account whose Firestore profile holds [coins], which the backend takes over on first use. */
    private suspend fun signUp(coins: Long): String {
        val email = "p${UUID.randomUUID()}@example.test"
        // Creating the Firebase account also signs it in, so the wallet calls that follow run as
        // this user.
        val uid = auth.createUserWithEmailAndPassword(email, "secret1").await().user!!.uid
        firestore.collection(UserDocument.COLLECTION).document(uid)
            .set(UserDocument.initialForNewUser("P", email, coins)).await()
        return uid
    }

    @Test
    fun signedInCoinChangeIsSettledByTheBackendAndStoredInRoom() = runBlocking {
        pointServersAt(servers.httpBaseUrl)
        val uid = signUp(coins = 500L)

        // The stand-in answers only a request carrying this user's id and ID token.
        assertEquals(400L, wallet.updateBalance(WalletChangeReason.MATCH_ENTRY_FEE, -100L).getOrThrow())
        assertEquals(400L, db.userWalletDao().getByUid(uid)!!.balance)
        // An empty queue shows nothing was deferred for replay.
        assertTrue(db.pendingServerOpDao().pendingFor(uid).isEmpty())
    }

    @Test
    fun failedCoinChangeIsQueuedAndReplayedOnceTheBackendAnswers() = runBlocking {
        val uid = signUp(coins = 500L)
        // The dead URL is set only after sign-up, which goes through Firebase, so only the wallet
        // call hits it.
        pointServersAt(deadUrl)
        assertTrue(wallet.updateBalance(WalletChangeReason.MATCH_ENTRY_FEE, -100L).isFailure)
        // Exactly one operation is queued, and it is of type WALLET_CHANGE.
        assertEquals(listOf("WALLET_CHANGE"), db.pendingServerOpDao().pendingFor(uid).map { it.opType })

        replayWhenBackendAnswers(uid)
        // After the replay, Room holds the balance the backend settled: 500 - 100 = 400.
        assertEquals(400L, db.userWalletDao().getByUid(uid)!!.balance)
    }

    @Test
    fun replayedMatchWithoutABotSendsNoBotDifficulty() = runBlocking {
        val uid = signUp(coins = 500L)
        pointServersAt(deadUrl)
        // ONLINE mode with no bot difficulty argument; the failed save is queued like the coin
        // change above.
        assertTrue(wallet.saveMatchResult("ONLINE", "WIN", moves = 12, coinsChange = 40L).isFailure)

        replayWhenBackendAnswers(uid)
        // single also asserts that exactly one match reached the payment backend.
        assertFalse(servers.paymentBackend.matchHistory(uid).single().has("botDifficulty"))
        // 500 starting coins plus the 40 won gives 540.
        assertEquals(540L, db.userWalletDao().getByUid(uid)!!.balance)
    }

    /** The backend comes back: the health check turns Healthy and the replayer drains the queue. */
    private suspend fun replayWhenBackendAnswers(uid: String) {
        // The replayer starts while the URLs still point at the dead port. Only after the switch
        // does recheckNow force a health check, rather than waiting for the next scheduled one.
        PendingServerOpReplayer(db.pendingServerOpDao(), monetization, userData, health, auth).start()
        pointServersAt(servers.httpBaseUrl)
        health.recheckNow()
        // The replay runs asynchronously, so the queue is polled every 50 ms for up to 10 s. The
        // assertion below fails if it never drains.
        val deadline = System.currentTimeMillis() + 10_000L
        while (db.pendingServerOpDao().pendingFor(uid).isNotEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50L)
        }
        assertTrue(db.pendingServerOpDao().pendingFor(uid).isEmpty())
    }

    @Test
    fun guestCoinChangeStaysOnTheDevice() = runBlocking {
        // With no signed-in user, the service handles the change as a guest's.
        auth.signOut()
        // Any call to the backend would fail here.
        pointServersAt(deadUrl)
        // The test compares against the balance before the change, so it does not depend on the
        // guest's starting coins.
        val before = GuestAccountManager.getGuestWalletBalance(app)

        // The 250 reward is added on the device, and the call returns the new balance.
        assertEquals(before + 250L, wallet.updateBalance(WalletChangeReason.AD_REWARD, 250L).getOrThrow())
        assertEquals(before + 250L, GuestAccountManager.getGuestWalletBalance(app))
    }
}
