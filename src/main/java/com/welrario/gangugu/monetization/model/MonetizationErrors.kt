/*
 * Maps any throwable to wallet-facing text. Known backend error codes get fixed messages, and
 * other backend errors use their message unless it is blank. Any other throwable falls back from
 * localizedMessage to message, then to the default.
 */
package com.welrario.gangugu.monetization.model

fun Throwable.toWalletUserMessage(defaultMessage: String = "Could not update coin balance."): String {
    // For example, a backend exception with a null errorCode and message " " reaches the else
    // branch and returns defaultMessage.
    return when (this) {
        is MonetizationBackendException -> when (errorCode) {
            "INVALID_AUTH", "UNAUTHORIZED" ->
                "Coin sync failed. Sign out and sign back in, then try again."
            "USER_NOT_FOUND" -> "Your wallet is still getting ready. Please try again."
            "INSUFFICIENT_BALANCE" -> "Insufficient coins"
            else -> message.ifBlank { defaultMessage }
        }
        else -> localizedMessage?.takeIf { it.isNotBlank() }
            ?: message?.takeIf { it.isNotBlank() }
            ?: defaultMessage
    }
}
