/*
 * Renders the sign-in screen, which offers email login, email signup, guest entry and Google
 * sign-in, plus dialogs for the signup prompt, Remember Me, password reset, exit, auth errors and
 * Google password setup. Form text and dialog flags live in local Compose state. Auth work goes to
 * AuthViewModel, whose uiState flags (loading, error, reset sent, new user) and current profile
 * decide which dialogs show and when the screen is left. The Google path sets loading and launches
 * the sign-in intent; its result handler passes the ID token to the ViewModel or reports a failure
 * through setError. The guest path bypasses the ViewModel: it saves a name and calls
 * onLoginSuccess directly.
 */
package com.welrario.gangugu.ui.screens

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrario.gangugu.R
import com.welrario.gangugu.presentation.auth.AuthViewModel
import com.welrario.gangugu.ui.components.ButtonSize
import com.welrario.gangugu.ui.components.ButtonVariant
import com.welrario.gangugu.ui.components.DialogAction
import com.welrario.gangugu.ui.components.GanguButton
import com.welrario.gangugu.ui.components.GanguDialog
import com.welrario.gangugu.ui.components.GanguErrorDialog
import com.welrario.gangugu.ui.components.GanguConfirmDialog
import com.welrario.gangugu.ui.components.GanguTextField
import com.welrario.gangugu.ui.theme.GanguTheme
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.launch

/**
 * onLoginSuccess is reached three ways: the profile effect below, the guest Save action, and the
 * ViewModel, which receives it from the Set Password dialog. The opt-in covers the segmented
 * buttons, which are experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit) {
    // hiltViewModel returns the ViewModel held by the nearest ViewModelStoreOwner, so it outlives
    // recomposition. Both flows are collected as Compose state, so each emission recomposes this
    // screen.
    val viewModel: AuthViewModel = hiltViewModel()
    val profile by viewModel.currentProfile.collectAsState()
    val uiState by viewModel.uiState.collectAsState()

    val focusManager = LocalFocusManager.current

    // All form and dialog state below uses remember, not rememberSaveable. It survives
    // recomposition but resets when this composable leaves composition or the activity is
    // recreated; for example, the signup prompt then appears again.
    var isLoginMode by remember { mutableStateOf(true) } // Start with sign in
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var displayName by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var rememberMe by remember { mutableStateOf(true) } // Enabled by default
    var showRememberMeDialog by remember { mutableStateOf(false) }
    // Either prompt button or a dismiss sets this false. Nothing in this screen sets it true
    // again.
    var showSignUpDialog by remember { mutableStateOf(true) } // Shown on first display
    var confirmPasswordError by remember { mutableStateOf<String?>(null) }
    var emailError by remember { mutableStateOf<String?>(null) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var showForgotPassword by remember { mutableStateOf(false) }
    // Latches the Forgot Password link on. It is set while the login row composes and is never
    // reset in this screen.
    var passwordErrorShown by remember { mutableStateOf(false) }
    var forgotStep by remember { mutableStateOf(1) }
    var forgotEmail by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmNewPassword by remember { mutableStateOf("") }
    
    // Edit name dialog state
    var showEditName by remember { mutableStateOf(false) }
    var editName by remember { mutableStateOf("") }
    var editNameError by remember { mutableStateOf<String?>(null) }

    // Guest flow error
    var guestError by remember { mutableStateOf<String?>(null) }
    
    val context = LocalContext.current
    // Coroutines launched from click handlers run in this scope. They are cancelled if the screen
    // leaves composition before they finish.
    val scope = rememberCoroutineScope()

    var showExitDialog by remember { mutableStateOf(false) }

    // Exit confirmation on back; the handler is registered disabled
    BackHandler(enabled = false) {
        showExitDialog = true
    }

    // Leave the screen once a profile is loaded and no Google password setup is pending
    LaunchedEffect(profile, uiState.isLoading, uiState.isNewUser) {
        // The effect reruns whenever any key changes, so navigation happens on the first pass
        // where all three conditions hold. Example: the profile arrives while isLoading is still
        // true, so nothing happens; once isLoading turns false, the effect reruns and navigates.
        // The isNewUser check keeps a first-time Google user here until the Set Password dialog is
        // done.
        if (profile != null && !uiState.isLoading && !uiState.isNewUser) {
            onLoginSuccess()
        }
    }

    // Pre-fetch web client id
    val webClientId = remember(context) {
        // getIdentifier looks the string up by name at runtime and returns 0 when no resource of
        // that name exists. In that case the id is empty instead of the lookup throwing. Because
        // it is looked up by name, this line compiles whether or not the resource is defined.
        val resId: Int = context.resources.getIdentifier("default_web_client_id", "string", context.packageName)
        if (resId != 0) context.getString(resId) else ""
    }

    // The client is rebuilt only when webClientId changes. It always requests the email. It
    // requests an ID token only when a client id was found; otherwise the signed-in account
    // carries no token, and the result handler takes the no-token branch.
    val googleClient: GoogleSignInClient = remember(webClientId) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .apply { if (webClientId.isNotBlank()) requestIdToken(webClientId) }
            .build()
        GoogleSignIn.getClient(context, gso)
    }

    // Runs after the sign-in activity returns. Every path either hands a token to the ViewModel or
    // reports a message through setError. The screen never navigates from here; navigation follows
    // from the profile effect once the ViewModel loads a profile.
    val googleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when {
            // A cancel is treated as a plain user cancel only when no Intent came back. A cancel
            // that carries data still goes through getSignedInAccountFromIntent, where the status
            // code picks the message.
            result.resultCode == Activity.RESULT_CANCELED && result.data == null -> {
                viewModel.setError(context.getString(R.string.auth_google_cancelled))
            }
            else -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                try {
                    // getResult with ApiException rethrows a failed task as that exception type.
                    // Sign-in failures therefore reach the first catch with a status code, and
                    // anything else reaches the generic catch.
                    val account = task.getResult(
                        com.google.android.gms.common.api.ApiException::class.java
                    )
                    val idToken = account.idToken
                    // A blank token is handled the same as a missing one.
                    if (!idToken.isNullOrBlank()) {
                    viewModel.signInWithGoogleIdToken(idToken)
                    } else {
                        viewModel.setError(context.getString(R.string.auth_google_no_token))
                    }
                } catch (e: com.google.android.gms.common.api.ApiException) {
                    // Each listed code maps to a string resource: 12501 and 16 both give the
                    // cancel message, and 12500 and 4 both give the generic one. Example: code 10
                    // shows auth_google_developer_error. Any unlisted code shows the exception's
                    // localized message, or the generic string when that is null.
                    val msg = when (e.statusCode) {
                        7 -> context.getString(R.string.auth_google_network_error)
                        10 -> context.getString(R.string.auth_google_developer_error)
                        12500 -> context.getString(R.string.auth_google_generic_error)
                        12501 -> context.getString(R.string.auth_google_cancelled)
                        16 -> context.getString(R.string.auth_google_cancelled)
                        4 -> context.getString(R.string.auth_google_generic_error)
                        else -> e.localizedMessage ?: context.getString(R.string.auth_google_generic_error)
                    }
                    viewModel.setError(msg)
                } catch (e: Exception) {
                    // Covers anything other than ApiException, using its message or the generic
                    // text.
                    viewModel.setError(e.localizedMessage ?: context.getString(R.string.auth_google_generic_error))
                }
            }
        }
    }

    val colorScheme = MaterialTheme.colorScheme
    val spacing = GanguTheme.spacing

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.background)
            .padding(spacing.large)
    ) {
        // verticalScroll keeps every field reachable when the form, especially in signup mode, is
        // taller than the space left above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title, both segmented buttons and the fields below all read isLoginMode. Because
            // the same state backs both modes, typed email and password carry over when switching.
            Text(
                text = if (isLoginMode) "Login" else "Signup",
                style = MaterialTheme.typography.displayMedium.copy(
                    color = colorScheme.onBackground,
                    fontWeight = FontWeight.Bold
                )
            )

            Spacer(Modifier.height(spacing.large))

            // Mode switch between login and signup
            SingleChoiceSegmentedButtonRow(
                modifier = Modifier.fillMaxWidth()
            ) {
                SegmentedButton(
                    selected = isLoginMode,
                    onClick = { isLoginMode = true },
                    shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2)
                ) {
                    Text("Login")
                }
                SegmentedButton(
                    selected = !isLoginMode,
                    onClick = { isLoginMode = false },
                    shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2)
                ) {
                    Text("Signup")
                }
            }

            Spacer(Modifier.height(spacing.extraLarge))
            // Display Name field (only for signup)
            if (!isLoginMode) {
                // Shown only in signup mode. The typed value is kept when switching back to login,
                // where it is not used.
                GanguTextField(
                    value = displayName,
                    onValueChange = { displayName = it },
                    label = "Display Name",
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Enter your display name"
                )
                Spacer(Modifier.height(spacing.medium))
            }
            // Typing clears the email error right away. Errors are set only by the Login button.
            GanguTextField(
                value = email,
                onValueChange = { 
                    email = it
                    if (emailError != null) emailError = null
                },
                label = "Email",
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Enter your Email",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
            )
            
            if (emailError != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = emailError ?: "",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.height(spacing.medium))
            // In login mode, the Done action clears focus, which closes the keyboard. In signup
            // mode the IME shows Next. No onNext handler is given, so Compose's default Next
            // handling moves focus onward toward Confirm Password.
            GanguTextField(
                value = password,
                onValueChange = { 
                    password = it
                    if (passwordError != null) passwordError = null
                },
                label = "Password",
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Enter your password",
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = if (isLoginMode) ImeAction.Done else ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onDone = {
                    focusManager.clearFocus()
                })
            )
            
            if (passwordError != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = passwordError ?: "",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            if (!isLoginMode) {
                Spacer(Modifier.height(spacing.medium))
                // Typing here does not clear confirmPasswordError. The message stays until the
                // next Signup press finds the two fields equal.
                GanguTextField(
                    value = confirmPassword,
                    onValueChange = { 
                        confirmPassword = it
                    },
                    label = "Confirm Password",
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Re-Enter your password",
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = { 
                        focusManager.clearFocus()
                    })
                )
                if (confirmPasswordError != null) {
                    Spacer(Modifier.height(spacing.small))
                    Text(
                        text = confirmPasswordError ?: "",
                        color = colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // Remember Me + Forgot Password (Login mode only)
            if (isLoginMode) {
                Spacer(Modifier.height(spacing.medium))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Tapping the label row or the checkbox toggles rememberMe. Both handlers open
                    // the warning only on a true-to-false change, so turning the option back on
                    // shows nothing.
                    Row(
                        modifier = Modifier.clickable {
                            if (rememberMe) showRememberMeDialog = true
                            rememberMe = !rememberMe
                        },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Checkbox(
                            checked = rememberMe,
                            onCheckedChange = { checked ->
                                if (!checked) showRememberMeDialog = true
                                rememberMe = checked
                            },
                            colors = CheckboxDefaults.colors(
                                checkedColor = colorScheme.primary,
                                uncheckedColor = colorScheme.onSurface.copy(alpha = 0.8f),
                                checkmarkColor = colorScheme.onPrimary
                            )
                        )
                        Text(
                            text = "Remember Me",
                            color = colorScheme.onBackground,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    
                    // The Forgot Password link appears once an error whose text contains
                    // "password" or "incorrect", matched case-insensitively, has been shown, and
                    // stays after that error's dialog is dismissed.
                    val msg = uiState.errorMessage?.lowercase()
                    // A null error gives a null msg, and both comparisons are then false. Example:
                    // "Incorrect password" lowercases to a string containing both words, so either
                    // test alone would show the link.
                    val showForgot = msg?.contains("password") == true || msg?.contains("incorrect") == true
                    if (showForgot) passwordErrorShown = true
                    if (showForgot || passwordErrorShown) {
                        Text(
                            text = "Forgot Password",
                            color = colorScheme.secondary,
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier.clickable { 
                                // The reset field starts with the login email. Later edits to
                                // forgotEmail do not change the login field.
                                forgotEmail = email
                                forgotStep = 1
                                showForgotPassword = true
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(spacing.extraLarge))
            GanguButton(
                text = if (isLoginMode) "Login" else "Signup",
                onClick = {
                    if (isLoginMode) {
                        // Both checks run before deciding, so a blank email with a 5-character
                        // password shows both messages at once. A 6-character password such as
                        // "abc123" meets the length rule. signInWithEmail is called only when both
                        // checks pass, and it receives the rememberMe choice.
                        var hasError = false
                        if (email.isBlank()) {
                            emailError = "Email is required"
                            hasError = true
                        }
                        if (password.length < 6) {
                            passwordError = "Password must be at least 6 characters"
                            hasError = true
                        }
                        if (!hasError) {
                            viewModel.signInWithEmail(email, password, rememberMe)
                        }
                    } else {
                        // Signup here only checks that the two password fields are equal. On a
                        // match, the old mismatch message is cleared and the name, email and
                        // password go to signUpWithEmail. rememberMe is not passed on this path.
                        if (password != confirmPassword) {
                            confirmPasswordError = "Passwords do not match."
                        } else {
                            confirmPasswordError = null
                            viewModel.signUpWithEmail(displayName, email, password)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                loading = uiState.isLoading
            )

            if (isLoginMode) {
                Spacer(Modifier.height(spacing.medium))
                // Only resets and opens the name dialog. No account is created and the ViewModel
                // is not called until Save.
                GanguButton(
                    text = "Continue as Guest",
                    onClick = {
                        scope.launch {
                            guestError = null
                            editName = ""
                            editNameError = null
                            showEditName = true
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    variant = ButtonVariant.TERTIARY,
                    size = ButtonSize.LARGE
                )
                Spacer(Modifier.height(spacing.medium))
                // The Google flow needs an Activity context; with any other context the click does
                // nothing and loading is not set. setLoading(true) runs before the launch, so the
                // Login button shows its loading state while the Google activity is open. The
                // result handler above then reports the outcome.
                OutlinedButton(
                    modifier = Modifier
                        .height(52.dp)
                        .fillMaxWidth(),
                    onClick = {
                        val activity = context as? android.app.Activity
                        if (activity != null) {
                            viewModel.setLoading(true)
                            scope.launch {
                                val intent = googleClient.signInIntent
                                googleLauncher.launch(intent)
                            }
                        }
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = colorScheme.surface),
                    border = BorderStroke(1.dp, colorScheme.outlineVariant)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_google_logo),
                        contentDescription = "Google",
                        modifier = Modifier.size(20.dp),
                        tint = Color.Unspecified
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("Sign in with Google", color = colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
                }
            }

            
            
            Spacer(Modifier.height(spacing.large))
            

        }
        

    }

    if (showEditName) {
        // Dismissing just closes the dialog and leaves the screen as it was. Save trims first, so
        // "  Guest1 " is saved as "Guest1", and an all-space entry gets the empty-name error.
        GanguDialog(
            title = "Edit Display Name",
            onDismiss = { showEditName = false },
            confirmAction = DialogAction(
                text = "Save",
                onClick = {
                    val name = editName.trim()
                    if (name.isEmpty()) {
                        editNameError = "Display name cannot be empty"
                    } else {
                        // guestError is copied into a local value, so the coroutine uses the value
                        // present at click time. When an error is present, it is shown as a toast
                        // before the same save, close and navigate steps run.
                        val currentGuestError = guestError
                        if (currentGuestError == null) {
                            scope.launch {
                                // Stores the name under the guest id (made on first use), so the
                                // guest account exists before Home opens.
                                saveGuestAccount(context, name)
                                showEditName = false
                                onLoginSuccess()
                            }
                        } else {
                            scope.launch {
                                Toast.makeText(context, currentGuestError, Toast.LENGTH_SHORT).show()
                                saveGuestAccount(context, name)
                                showEditName = false
                                onLoginSuccess()
                            }
                        }
                    }
                }
            )
        ) {
            // Typing clears the name error, so it shows only until the next edit.
            GanguTextField(
                value = editName,
                onValueChange = {
                    editName = it
                    editNameError = null
                },
                label = "Display Name",
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Enter your display name"
            )
            if (editNameError != null) {
                Spacer(Modifier.height(spacing.small))
                Text(
                    text = editNameError ?: "",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }

    if (showSignUpDialog) {
        // Each button sets the mode and closes the prompt. A plain dismiss leaves login mode, the
        // starting value.
        GanguDialog(
            title = "Sign up for free to get free babi coin",
            onDismiss = { showSignUpDialog = false },
            confirmAction = DialogAction(
                text = "Sign Up",
                onClick = {
                    isLoginMode = false
                    showSignUpDialog = false
                }
            ),
            dismissAction = DialogAction(
                text = "Sign In",
                onClick = {
                    isLoginMode = true
                    showSignUpDialog = false
                },
                variant = ButtonVariant.SECONDARY
            )
        )
    }

    if (showRememberMeDialog) {
        // Informational only: rememberMe is already false when this shows, and closing the dialog
        // does not turn it back on.
        GanguErrorDialog(
            title = "Remember Me disabled",
            message = "If disabled, you must enter email and password every time.",
            onDismiss = { showRememberMeDialog = false }
        )
    }

    if (showForgotPassword) {
        // Remembered inside this if block, so it is discarded when the dialog closes and starts
        // false the next time it opens.
        var resetEmailSent by remember { mutableStateOf(false) }

        // Mirrors the ViewModel's flag into the local state whenever that flag becomes true. A
        // false value never resets the local state.
        LaunchedEffect(uiState.resetEmailSent) {
            if (uiState.resetEmailSent) {
                resetEmailSent = true
            }
        }

        GanguDialog(
            title = if (resetEmailSent) "Check Your Email" else "Reset Password",
            onDismiss = { showForgotPassword = false },
            message = if (resetEmailSent) {
                "We've sent a password reset link to $forgotEmail. Please check your inbox and click the link to reset your password. The link will open in your browser."
            } else null,
            confirmAction = DialogAction(
                text = if (resetEmailSent) "OK" else "Send Reset Email",
                onClick = {
                    if (resetEmailSent) {
                        showForgotPassword = false
                    } else {
                        // The dialog switches to "Check Your Email" as soon as this is pressed,
                        // without waiting for the ViewModel's result. The message then shows the
                        // address as it was typed.
                        viewModel.sendPasswordReset(forgotEmail)
                        resetEmailSent = true
                    }
                }
            ),
            content = if (!resetEmailSent) {
                {
                    // Shown only before sending. Afterwards the content is null and only the
                    // message remains.
                    GanguTextField(
                        value = forgotEmail,
                        onValueChange = { forgotEmail = it },
                        label = "Email",
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Enter your account email",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                    )
                }
            } else null
        )
    }

    // Simple error dialog for auth errors
    if (uiState.errorMessage != null) {
        // Dismissing clears the error in the ViewModel, which hides this dialog; the Forgot
        // Password link stays once a password error has been shown.
        GanguErrorDialog(
            title = "Authentication",
            message = uiState.errorMessage ?: "",
            onDismiss = { viewModel.clearError() }
        )
    }

    if (showExitDialog) {
        // Opened only by the back handler above. Confirm closes the dialog and finishes the
        // hosting Activity when the context is one.
        GanguConfirmDialog(
            title = "Are you sure you want to close the app?",
            message = "",
            confirmText = "Yes",
            onConfirm = {
                showExitDialog = false
                (context as? android.app.Activity)?.finish()
            },
            onDismiss = { showExitDialog = false }
        )
    }

    // Shows whenever the ViewModel reports a new user, and it cannot be dismissed: onDismiss does
    // nothing and dismissible is false. It therefore stays until the ViewModel clears isNewUser.
    // Both fields go unchecked to linkPasswordToCurrentGoogleUser along with onLoginSuccess, so
    // the match check and navigation are handled there.
    if (uiState.isNewUser) {
        var googlePassword by remember { mutableStateOf("") }
        var googlePasswordConfirm by remember { mutableStateOf("") }
        // With no Google email in the state, the message reads "your account".
        val accountLabel = uiState.googleEmail ?: "your account"

        GanguDialog(
            title = "Set Password",
            onDismiss = { },
            message = "Welcome! Choose a password for $accountLabel so you can sign in with email and password next time.",
            confirmAction = DialogAction(
                text = "Save Password",
                onClick = {
                    viewModel.linkPasswordToCurrentGoogleUser(googlePassword, googlePasswordConfirm, onLoginSuccess)
                }
            ),
            dismissible = false
        ) {
            GanguTextField(
                value = googlePassword,
                onValueChange = { googlePassword = it },
                label = "Password",
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Enter password",
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
            )
            Spacer(Modifier.height(spacing.small))
            GanguTextField(
                value = googlePasswordConfirm,
                onValueChange = { googlePasswordConfirm = it },
                label = "Confirm Password",
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Re-enter password",
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
            )
        }
    }
}
