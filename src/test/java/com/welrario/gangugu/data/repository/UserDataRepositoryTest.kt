/*
 * Checks that settings written through one UserDataRepositoryImpl reach another one through
 * Firestore. Two in-memory Room databases act as two devices, and both repositories share one
 * FirebaseFirestore instance. The test seeds the user's cloud document and updates settings
 * through the first repository. It then syncs the second repository from the cloud and reads the
 * settings from its own local store.
 */
package com.welrario.gangugu.data.repository

import androidx.room.Room
import com.google.firebase.firestore.FirebaseFirestore
import com.welrario.gangugu.data.database.GanguDatabase
import com.welrario.gangugu.data.model.UserDocument
import com.welrario.gangugu.domain.repository.SettingsData
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserDataRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val firestore = FirebaseFirestore.getInstance()
    /**
     * Index 0 is the device that writes and index 1 the device that reads; close shuts both after
     * each test.
     */
    private val databases = List(2) {
        Room.inMemoryDatabaseBuilder(app, GanguDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun close() = databases.forEach { it.close() }

    /** One repository per device, both on the same cloud. */
    private fun repository(db: GanguDatabase) = UserDataRepositoryImpl(
        db.userProfileDao(), db.userWalletDao(), db.userSettingsDao(), db.userStoreDao(),
        db.userPerformanceDao(), db.matchHistoryDao(), db.favoriteGroupDao(), firestore,
    )

    @Test
    fun settingsChangedOnOneDeviceComeBackFromTheCloudOnAnother() = runBlocking {
        val uid = UUID.randomUUID().toString()
        // The cloud document is created first with the new-user defaults, so the update and the
        // sync work on an existing user.
        firestore.collection(UserDocument.COLLECTION).document(uid)
            .set(UserDocument.initialForNewUser("P", "p@example.test", 0L)).await()

        repository(databases[0]).updateSettings(uid, language = "vi", soundEnabled = false, displayName = null).getOrThrow()
        val otherDevice = repository(databases[1])
        // The second database shares nothing with the first, so the settings can only arrive
        // through this sync.
        otherDevice.syncFromCloud(uid).getOrThrow()

        // displayName was passed as null, so the expected settings hold only the language and the
        // sound flag.
        assertEquals(SettingsData(language = "vi", soundEnabled = false), otherDevice.observeSettings(uid).first())
    }
}
