package com.welrario.gangugu.data.repository

import android.content.Context
import com.welrario.gangugu.data.model.UserDocument
import com.welrario.gangugu.domain.model.Player
import com.welrario.gangugu.domain.model.UserProfile
import com.welrario.gangugu.domain.repository.AuthRepository
import com.welrario.gangugu.domain.repository.GoogleSignInResult
import com.welrario.gangugu.monetization.data.MonetizationRepository
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.tasks.await

/**
 * Firebase Auth holds the accounts; the profile lives in Firestore `users/{uid}` and is mirrored
 * into Room by [userDataRepository] whenever a user signs in.
 */
class AuthRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val firebaseAuth: FirebaseAuth,
    private val firestore: FirebaseFirestore,
    internal val userDataRepository: UserDataRepositoryImpl,
    internal val monetizationRepository: MonetizationRepository,
) : AuthRepository {

    private val sessionPrefs = context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)

    // One instance lives for the app's process, so this runs once each time the app starts: an
    // email sign-in made without Remember Me ends here.
    init {
        if (!sessionPrefs.getBoolean(KEY_REMEMBER_ME, true)) {
            firebaseAuth.signOut()
            sessionPrefs.edit().remove(KEY_REMEMBER_ME).apply()
        }
    }

    override fun getCurrentUser(): Flow<Player?> = callbackFlow {
        // The listener is told the current state at once, then every sign-in and sign-out.
        val listener = FirebaseAuth.AuthStateListener { auth -> trySend(auth.currentUser?.toPlayer()) }
        firebaseAuth.addAuthStateListener(listener)
        awaitClose { firebaseAuth.removeAuthStateListener(listener) }
    }

    /** Each signed-in user is synced from the cloud and the backend before their profile is observed. */
    override fun getCurrentProfile(): Flow<UserProfile?> =
        getCurrentUser().transformLatest { player -> switchToPlayerProfile(this@AuthRepositoryImpl, player) }

    /** Guests play on a local account (GuestAccountManager), so there is no anonymous Firebase user. */
    override suspend fun signInAnonymously(): Result<Unit> =
        Result.failure(UnsupportedOperationException("Play as a guest without signing in."))

    override suspend fun signInWithEmail(email: String, password: String, rememberMe: Boolean): Result<Unit> = runCatching {
        firebaseAuth.signInWithEmailAndPassword(email, password).await()
        sessionPrefs.edit().putBoolean(KEY_REMEMBER_ME, rememberMe).apply()
    }

    /** The new user verifies the address and then signs in, so the session ends here. */
    override suspend fun signUpWithEmail(displayName: String, email: String, password: String): Result<Unit> = runCatching {
        val user = firebaseAuth.createUserWithEmailAndPassword(email, password).await().user
            ?: error("Sign up failed. Please try again.")
        user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(displayName).build()).await()
        createProfileDocument(user.uid, displayName, email)
        user.sendEmailVerification().await()
        firebaseAuth.signOut()
    }

    override suspend fun signInWithGoogleIdToken(idToken: String): Result<GoogleSignInResult> = runCatching {
        val result = firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).await()
        val user = result.user ?: error("Google sign-in failed. Please try again.")
        val isNewUser = result.additionalUserInfo?.isNewUser == true
        sessionPrefs.edit().remove(KEY_REMEMBER_ME).apply()
        if (isNewUser) {
            createProfileDocument(user.uid, user.displayName.orEmpty(), user.email.orEmpty())
            // The profile observer synced when the user signed in, before this document existed.
            userDataRepository.syncFromCloud(user.uid)
        }
        GoogleSignInResult(isNewUser = isNewUser, email = user.email)
    }

    override suspend fun linkEmailPasswordToCurrentUser(password: String): Result<Unit> = runCatching {
        val user = signedInUser()
        val email = user.email ?: error("This account has no email address.")
        user.linkWithCredential(EmailAuthProvider.getCredential(email, password)).await()
        Unit
    }

    /** The new address gets a verification link; the change takes effect once it is followed. */
    override suspend fun requestEmailChange(newEmail: String, currentPassword: String): Result<Unit> = runCatching {
        val user = reauthenticated(currentPassword)
        user.verifyBeforeUpdateEmail(newEmail).await()
        Unit
    }

    override suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> = runCatching {
        reauthenticated(currentPassword).updatePassword(newPassword).await()
        Unit
    }

    override suspend fun sendPasswordReset(email: String): Result<Unit> = runCatching {
        firebaseAuth.sendPasswordResetEmail(email).await()
        Unit
    }

    override suspend fun confirmPasswordReset(code: String, newPassword: String): Result<Unit> = runCatching {
        firebaseAuth.confirmPasswordReset(code, newPassword).await()
        Unit
    }

    override suspend fun deleteAccount(): Result<Unit> = runCatching {
        val user = signedInUser()
        val uid = user.uid
        user.delete().await()
        userDataRepository.clearLocalData(uid)
        signOutOfGoogle()
    }

    override suspend fun signOut() {
        firebaseAuth.signOut()
        signOutOfGoogle()
    }

    private suspend fun createProfileDocument(uid: String, displayName: String, email: String) {
        firestore.collection(UserDocument.COLLECTION).document(uid)
            .set(UserDocument.initialForNewUser(displayName = displayName, email = email, baseWallet = 0L))
            .await()
    }

    private fun signedInUser(): FirebaseUser = firebaseAuth.currentUser ?: error("Please sign in first.")

    private suspend fun reauthenticated(currentPassword: String): FirebaseUser {
        val user = signedInUser()
        val email = user.email ?: error("This account has no email address.")
        user.reauthenticate(EmailAuthProvider.getCredential(email, currentPassword)).await()
        return user
    }

    /** Forgets the Google account too, so the next Google sign-in asks which account to use. */
    private suspend fun signOutOfGoogle() {
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut().await()
    }

    private fun FirebaseUser.toPlayer(): Player =
        Player(uid = uid, username = displayName?.takeIf { it.isNotBlank() } ?: "Player_${uid.take(4)}")

    private companion object {
        const val SESSION_PREFS = "auth_session"
        const val KEY_REMEMBER_ME = "remember_me"
    }
}
