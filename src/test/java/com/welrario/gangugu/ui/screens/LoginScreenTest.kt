package com.welrario.gangugu.ui.screens

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.welrario.gangugu.data.repository.AuthRepositoryImpl
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val graph = ScreenTestGraph()

    @After fun close() = graph.close()

    /** A wrong password's error, once dismissed, leaves the Forgot Password link, which opens the reset dialog. */
    @Test
    fun forgotPasswordStaysAfterThePasswordErrorIsDismissed() {
        // Creating the user also signs it in, so the next line signs out. await turns the returned
        // Task into a blocking call inside runBlocking.
        runBlocking { graph.auth.createUserWithEmailAndPassword("forgot@example.test", "secret1").await() }
        graph.auth.signOut()
        graph.show { LoginScreen(onLoginSuccess = {}) }
        // The sign-up promo opens first; its Sign In closes it.
        compose.onNodeWithText("Sign In").performClick()

        // Matching on both set-text and "Email" picks the editable field labelled Email, not any
        // other node that shows that word.
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput("forgot@example.test")
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("wrong-1")
        // "Login" appears on more than one node, so the last match is clicked.
        compose.onAllNodesWithText("Login").onLast().performClick()
        compose.idleUntil { compose.shown("Authentication") }
        compose.onNodeWithText("OK").performClick()

        // Waits for the error dialog to close before tapping the link beneath it.
        compose.idleUntil { !compose.shown("Authentication") }
        compose.onNodeWithText("Forgot Password").performClick()
        compose.idleUntil { compose.shown("Reset Password") }
    }

    /** A login with Remember Me unchecked lasts until the app next starts, as its warning says. */
    @Test
    fun aLoginWithoutRememberMeEndsWhenTheAppStartsAgain() {
        runBlocking { graph.auth.createUserWithEmailAndPassword("once@example.test", "secret1").await() }
        graph.auth.signOut()
        graph.show { LoginScreen(onLoginSuccess = {}) }
        compose.onNodeWithText("Sign In").performClick()

        // Tapping the box unchecks Remember Me and opens a warning, which OK dismisses.
        compose.onNodeWithText("Remember Me").performClick()
        compose.onNodeWithText("OK").performClick()
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput("once@example.test")
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("secret1")
        compose.onAllNodesWithText("Login").onLast().performClick()
        compose.idleUntil { graph.auth.currentUser != null }

        // The next start builds the app's one AuthRepositoryImpl again.
        AuthRepositoryImpl(graph.app, graph.auth, graph.firestore, graph.userData, graph.monetization)
        // Nothing but the constructor ran after login, so building it is what must have cleared
        // the user.
        assertNull(graph.auth.currentUser)
    }
}
