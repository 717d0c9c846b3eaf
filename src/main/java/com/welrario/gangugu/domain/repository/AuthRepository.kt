/*
 * Declares sign-in, sign-up, credential change, password reset and account deletion operations,
 * along with streams of the current player and profile. Each suspending operation except signOut
 * reports success or failure as a Result rather than a bare return.
 */
package com.welrario.gangugu.domain.repository

import com.welrario.gangugu.domain.model.Player
import com.welrario.gangugu.domain.model.UserProfile
import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    fun getCurrentUser(): Flow<Player?>
    fun getCurrentProfile(): Flow<UserProfile?>
    suspend fun signInAnonymously(): Result<Unit>
    /** Without [rememberMe], the session ends when the app next starts. */
    suspend fun signInWithEmail(email: String, password: String, rememberMe: Boolean = true): Result<Unit>
    suspend fun signUpWithEmail(displayName: String, email: String, password: String): Result<Unit>
    /**
     * Unlike the other sign-ins, its Result carries whether the user is new and an optional email.
     */
    suspend fun signInWithGoogleIdToken(idToken: String): Result<GoogleSignInResult>
    suspend fun linkEmailPasswordToCurrentUser(password: String): Result<Unit>
    suspend fun requestEmailChange(newEmail: String, currentPassword: String): Result<Unit>
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit>
    suspend fun sendPasswordReset(email: String): Result<Unit>
    suspend fun confirmPasswordReset(code: String, newPassword: String): Result<Unit>
    suspend fun deleteAccount(): Result<Unit>
    suspend fun signOut()
}
