/*
 * Runs the account screens' auth flows: email sign-up and sign-in, Google ID-token sign-in with
 * optional password linking, password reset and change, email change, sign-out and account
 * deletion. Each action checks its input locally, then calls AuthRepository in viewModelScope and
 * branches on the returned Result with onSuccess/onFailure. Most actions set isLoading and clear
 * errorMessage first, then replace the whole AuthUiState, so fields such as googleEmail fall back
 * to defaults. errorMessage carries both failures and confirmation text. currentUser and
 * currentProfile mirror repository flows, and SoundController plays cues on some outcomes.
 */
package com.welrario.gangugu.presentation.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.core.sound.SoundController
import com.welrario.gangugu.domain.model.Player
import com.welrario.gangugu.domain.model.UserProfile
import com.welrario.gangugu.domain.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Hilt supplies the repository and sound controller. All mutable UI state lives in the single
 * _uiState flow below.
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val soundController: SoundController
) : ViewModel() {

    /** Current signed-in user (null if not signed in). */
    val currentUser: StateFlow<Player?> = authRepository.getCurrentUser()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Current profile; null if not loaded or no user. */
    val currentProfile: StateFlow<UserProfile?> = authRepository.getCurrentProfile()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Only this class writes the mutable flow. Screens read the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * Clears resetEmailSent along with the message, so a reset-sent banner is dismissed together
     * with any error.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null, resetEmailSent = false)
    }

    /**
     * A blank message is ignored entirely: no sound and no state change. Otherwise loading stops
     * and isNewUser is cleared, which ends any pending new-Google-user step.
     */
    fun setError(message: String) {
        if (message.isNotBlank()) {
            soundController.playError()
            _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = message, isNewUser = false)
        }
    }

    /**
     * Toggles only isLoading and keeps the message and flags, for callers that drive loading from
     * outside this class.
     */
    fun setLoading(loading: Boolean) {
        _uiState.value = _uiState.value.copy(isLoading = loading)
    }

    /** Sign up with email + name + password. Sends verification email. User must verify then sign in. */
    fun signUpWithEmail(displayName: String, email: String, password: String) {
        // Only blankness and length are checked, with no email format check. For example, the
        // password "abc12" has length 5 and is rejected. isLoading is left unchanged on this path.
        if (email.isBlank() || password.length < 6 || displayName.isBlank()) {
            soundController.playError()
            _uiState.value = _uiState.value.copy(
                errorMessage = "Please enter a valid name, email and password (min 6 characters)."
            )
            return
        }
        // The loading flag is set inside the coroutine, so it is raised only after validation
        // passes.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // Name and email are trimmed but the password is passed exactly as typed. Surrounding
            // spaces count toward its length.
            authRepository.signUpWithEmail(displayName.trim(), email.trim(), password)
                .onSuccess {
                    // The success notice goes through errorMessage, because AuthUiState is rebuilt
                    // from defaults here. This flow plays no sound on either outcome.
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = "Verification email sent. Please click the link in your email to verify, then sign in below."
                    )
                }
                .onFailure { e ->
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = e.localizedMessage ?: "Sign up failed. Please try again."
                    )
                }
        }
    }

    /** Sign in with email and password. */
    fun signInWithEmail(email: String, password: String, rememberMe: Boolean = true) {
        // Same length rule as sign-up, so a six-character password is the shortest accepted.
        if (email.isBlank() || password.length < 6) {
            soundController.playError()
            _uiState.value = _uiState.value.copy(
                errorMessage = "Please enter a valid email and password (min 6 characters)."
            )
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // rememberMe is passed straight to the repository. Its default of true applies when
            // the screen omits it.
            authRepository.signInWithEmail(email.trim(), password, rememberMe)
                .onSuccess {
                    soundController.playSignInSuccess()
                    // A fresh state clears any earlier message and flags after a successful
                    // sign-in.
                    _uiState.value = AuthUiState(isLoading = false, errorMessage = null)
                }
                .onFailure { e ->
                    soundController.playError()
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = e.localizedMessage
                            ?: "Incorrect email or password. Please try again or reset your password."
                    )
                }
        }
    }

    /**
     * The token is not checked here. An empty token goes straight to the repository, and any error
     * comes back through onFailure.
     */
    fun signInWithGoogleIdToken(idToken: String) {
        viewModelScope.launch {
            // isNewUser is cleared up front so a leftover true from an earlier attempt cannot
            // trigger the link-password step.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, isNewUser = false)
            authRepository.signInWithGoogleIdToken(idToken)
                .onSuccess { result ->
                    soundController.playSignInSuccess()
                    // The result may be null. isNewUser is true only when a result exists and
                    // reports a new user. A null result gives false and a null googleEmail.
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = null,
                        isNewUser = result?.isNewUser == true,
                        googleEmail = result?.email
                    )
                }
                .onFailure { e ->
                    soundController.playError()
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = e.localizedMessage ?: "Google sign-in failed. Please try again."
                    )
                }
        }
    }

    /**
     * After Google sign-in (new user), link email and password so the user can
     * sign in with email + password.
     */
    fun linkPasswordToCurrentGoogleUser(
        password: String,
        confirmPassword: String,
        onSuccess: () -> Unit = {}
    ) {
        // Length is checked before equality. For example, "secret1" and "secret2" both pass this
        // check, then fail the match below.
        if (password.length < 6 || confirmPassword.length < 6) {
            soundController.playError()
            _uiState.value = _uiState.value.copy(
                errorMessage = "Password must be at least 6 characters."
            )
            return
        }
        if (password != confirmPassword) {
            soundController.playError()
            _uiState.value = _uiState.value.copy(
                errorMessage = "Passwords do not match."
            )
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // Only the password is sent. The email comes from the signed-in Google account on the
            // repository side.
            authRepository.linkEmailPasswordToCurrentUser(password)
                .onSuccess {
                    soundController.playSignInSuccess()
                    // isNewUser is reset to false so the linking prompt closes after success.
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = null,
                        isNewUser = false
                    )
                    // The caller's callback runs only on success and after the state update, so it
                    // sees the finished state.
                    onSuccess()
                }
                .onFailure { e ->
                    soundController.playError()
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = e.localizedMessage
                            ?: "Failed to set password for this account."
                    )
                }
        }
    }

    /** Request a password reset email. */
    fun sendPasswordReset(email: String) {
        // Unlike the sign-in paths, this validation plays no error sound.
        if (email.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Please enter your email to reset password.")
            return
        }
        viewModelScope.launch {
            // resetEmailSent is cleared before the request so a true from an earlier send cannot
            // linger if this one fails.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, resetEmailSent = false)
            authRepository.sendPasswordReset(email.trim())
                .onSuccess {
                    // The screen can react to resetEmailSent being true. It stays set until
                    // clearError or another state replacement.
                    _uiState.value = AuthUiState(isLoading = false, errorMessage = null, resetEmailSent = true)
                }
                .onFailure { e ->
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = e.localizedMessage ?: "Failed to send reset email."
                    )
                }
        }
    }

    /** Confirm reset with code (from email) and new password. */
    fun confirmPasswordReset(code: String, newPassword: String) {
        // The code is only checked for blankness here. Its format is left to the repository call.
        if (code.isBlank() || newPassword.length < 6) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "Please enter the code and a new password (min 6 characters)."
            )
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // The code is trimmed and the new password is sent as typed.
            authRepository.confirmPasswordReset(code.trim(), newPassword)
                .onSuccess {
                    // A success confirmation is shown through errorMessage, as with sign-up.
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = "Password has been reset. You can now login."
                    )
                }
                .onFailure { e ->
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = e.localizedMessage ?: "Failed to reset password. Please try again."
                    )
                }
        }
    }

    /** Change password from Settings when user is logged in. Requires current password, new password, confirm. */
    fun changePasswordFromSettings(currentPassword: String, newPassword: String, confirmPassword: String) {
        // The current password is only required to be non-blank. The two new fields must each have
        // at least six characters.
        if (currentPassword.isBlank() || newPassword.length < 6 || confirmPassword.length < 6) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "Please fill all password fields (min 6 characters)."
            )
            return
        }
        // The match is checked only after lengths pass, so the length message takes priority when
        // both checks fail.
        if (newPassword != confirmPassword) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "New passwords do not match."
            )
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // Both passwords are passed untrimmed. Whether the current password is correct is
            // decided by the repository.
            authRepository.changePassword(currentPassword, newPassword)
                .onSuccess {
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = "Password changed successfully."
                    )
                }
                .onFailure { e ->
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = e.localizedMessage ?: "Failed to change password. Please try again."
                    )
                }
        }
    }

    /** Change login email from Settings. Sends a verification link to the new email; change takes effect only after clicking it. */
    fun requestEmailChange(newEmail: String, currentPassword: String) {
        // Neither field is format-checked, and the email is trimmed only when passed to the
        // repository.
        if (newEmail.isBlank() || currentPassword.isBlank()) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "Please enter your new email and current password."
            )
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            authRepository.requestEmailChange(newEmail.trim(), currentPassword)
                .onSuccess {
                    // The message interpolates newEmail as typed, not the trimmed value that was
                    // sent.
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = "Verification email sent to $newEmail. Please confirm to complete the change."
                    )
                }
                .onFailure { e ->
                    _uiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = e.localizedMessage ?: "Failed to start email change. Please try again."
                    )
                }
        }
    }

    /**
     * No loading state is shown. The UI state resets to defaults only after the repository's
     * sign-out call returns.
     */
    fun signOut() {
        viewModelScope.launch {
            authRepository.signOut()
            _uiState.value = AuthUiState()
        }
    }

    /**
     * onDeleted is invoked only on success. The caller uses it to leave the account screens.
     */
    fun deleteAccount(onDeleted: () -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            authRepository.deleteAccount()
                .onSuccess {
                    // A default state with loading off is installed before the callback runs.
                    _uiState.value = AuthUiState(isLoading = false)
                    onDeleted()
                }
                .onFailure { e ->
                    soundController.playError()
                    // Unlike the other failure paths, this one uses copy, so fields such as
                    // isNewUser and googleEmail survive a failed deletion.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = e.localizedMessage ?: "Failed to delete account. Please try again."
                    )
                }
        }
    }
}
