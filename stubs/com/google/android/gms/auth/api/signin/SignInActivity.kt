// Part of the Google Sign-In stand-in (play-services-auth; the served 20.7.0 client cannot reach
// Google's sign-in service here): the screen a sign-in intent opens. The user names the Google
// account to use, and the result carries it as the sign-in service's answer would: id, email,
// display name and, when the client asked for one, an ID token. Leaving the screen cancels.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = EditText(this).apply {
            hint = "Email"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val name = EditText(this).apply { hint = "Name" }
        val signIn = Button(this).apply {
            text = "Sign in"
            setOnClickListener {
                val address = email.text.toString().trim()
                if ('@' !in address) {
                    email.error = "Enter the account's email"
                } else {
                    setResult(RESULT_OK, answer(address, name.text.toString().trim().ifEmpty { null }))
                    finish()
                }
            }
        }
        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(email)
                addView(name)
                addView(signIn)
            },
        )
    }

    private fun answer(address: String, displayName: String?): Intent {
        val id = GoogleIdTokens.accountId(address)
        val audience = intent.getStringExtra(EXTRA_SERVER_CLIENT_ID)
        val shownEmail = address.takeIf { intent.getBooleanExtra(EXTRA_REQUEST_EMAIL, false) }
        return Intent()
            .putExtra(EXTRA_ACCOUNT_ID, id)
            .putExtra(EXTRA_ACCOUNT_EMAIL, shownEmail)
            .putExtra(EXTRA_ACCOUNT_NAME, displayName)
            .putExtra(EXTRA_ACCOUNT_ID_TOKEN, audience?.let { GoogleIdTokens.issue(id, address, displayName, it) })
    }

    internal companion object {
        const val EXTRA_REQUEST_EMAIL = "signin.requestEmail"
        const val EXTRA_SERVER_CLIENT_ID = "signin.serverClientId"
        const val EXTRA_ACCOUNT_ID = "signin.account.id"
        const val EXTRA_ACCOUNT_EMAIL = "signin.account.email"
        const val EXTRA_ACCOUNT_NAME = "signin.account.displayName"
        const val EXTRA_ACCOUNT_ID_TOKEN = "signin.account.idToken"
    }
}
