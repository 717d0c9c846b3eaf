/*
 * Drives sign-up and sign-in through AuthRepositoryImpl, then checks the profile the repository
 * emits afterwards. The fields build the same object graph as the app: UserDataRepositoryImpl over
 * in-memory Room DAOs and Firestore, a MonetizationRepository with its API client and health
 * check, and the auth repository on top of both. The test points the backend at StandInServers
 * through the gangugu.url.backend property. tearDown signs out, stops the health check and the
 * servers, closes the database and clears the property, so no session or URL carries into the next
 * test.
 */
package com.welrario.gangugu.data.repository

import androidx.room.Room
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.welrario.gangugu.data.database.GanguDatabase
import com.welrario.gangugu.data.health.ApiHealthRepository
import com.welrario.gangugu.domain.model.AccountType
import com.welrario.gangugu.domain.model.UserProfile
import com.welrario.gangugu.monetization.data.MonetizationApiClient
import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.welrario.gangugu.monetization.data.PaymentCountryHintsProvider
import com.welrario.gangugu.stubs.server.StandInServers
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test starts its own servers here and stops
     * them in tearDown.
     */
    private val servers = StandInServers().start()
    /**
     * allowMainThreadQueries lets the DAOs be called straight from runBlocking on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, GanguDatabase::class.java).allowMainThreadQueries().build()
    private val auth = FirebaseAuth.getInstance()
    private val userData = UserDataRepositoryImpl(
        db.userProfileDao(), db.userWalletDao(), db.userSettingsDao(), db.userStoreDao(),
        db.userPerformanceDao(), db.matchHistoryDao(), db.favoriteGroupDao(), FirebaseFirestore.getInstance(),
    )
    private val health = ApiHealthRepository(app)
    private val repository = AuthRepositoryImpl(
        app, auth, FirebaseFirestore.getInstance(), userData,
        MonetizationRepository(MonetizationApiClient(OkHttpClient(), auth, health), auth, userData, PaymentCountryHintsProvider(app)),
    )

    @After
    fun tearDown() {
        auth.signOut()
        health.stop()
        servers.stop()
        db.close()
        System.clearProperty("gangugu.url.backend")
    }

    @Test
    fun userWhoSignedUpSignsInAndGetsTheProfileFromTheCloud() = runBlocking {
        System.setProperty("gangugu.url.backend", servers.httpBaseUrl)
        // A random address means each run signs up an account that no earlier run created.
        val email = "mai${UUID.randomUUID()}@example.test"

        repository.signUpWithEmail("Mai", email, "secret1").getOrThrow()
        // Sign-up ends the session: the user verifies the address, then signs in.
        assertNull(auth.currentUser)
        repository.signInWithEmail(email, "secret1").getOrThrow()

        // getCurrentProfile can emit null before the profile is loaded, so first waits for a
        // non-null value; the 10 s timeout makes the test fail rather than hang.
        val profile = withTimeout(10_000L) { repository.getCurrentProfile().first { it != null } }
        // A new account comes back as FREE with a wallet of 0, under the uid of the session
        // signInWithEmail opened.
        assertEquals(UserProfile(auth.currentUser!!.uid, "Mai", email, AccountType.FREE, wallet = 0L), profile)
    }
}
