/*
 * Drives AuthViewModel through an email sign-up and then two sign-ins on an AppGraph. After each
 * step it checks the message in uiState and whether FirebaseAuth holds a user.
 */
package com.welrario.gangugu.presentation

import com.welrario.gangugu.presentation.auth.AuthViewModel
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    private val g = AppGraph()

    @After
    fun tearDown() = g.stop()

    @Test
    fun emailSignUpThenSignInWhileAWrongPasswordIsAnswered() {
        val vm = AuthViewModel(g.authRepository, g.sound)
        val email = "a${UUID.randomUUID()}@example.test"

        vm.signUpWithEmail("Ann", email, "secret1")
        // Each call sets isLoading, so waiting for it to clear on the main looper marks the end of
        // that request.
        g.awaitMain { !vm.uiState.value.isLoading }
        assertEquals(
            "Verification email sent. Please click the link in your email to verify, then sign in below.",
            vm.uiState.value.errorMessage,
        )
        // Sign-up ends the session; the user signs in after verifying.
        assertNull(g.auth.currentUser)

        // A wrong password must leave an error message and no signed-in user. The correct sign-in
        // that follows clears errorMessage.
        vm.signInWithEmail(email, "wrong-password")
        g.awaitMain { !vm.uiState.value.isLoading }
        assertEquals("The password is invalid.", vm.uiState.value.errorMessage)
        assertNull(g.auth.currentUser)

        vm.signInWithEmail(email, "secret1")
        g.awaitMain { !vm.uiState.value.isLoading }
        assertNull(vm.uiState.value.errorMessage)
        assertNotNull(g.auth.currentUser)
    }
}
