/*
 * Turns low-level exceptions from an update check or download into what the app shows: a typed
 * AppUpdateCheckError for checks and a plain message string for downloads.
 */
package com.welrario.gangugu.data.update

import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import javax.net.ssl.SSLException

import org.json.JSONException

fun Throwable.toAppUpdateCheckError(): AppUpdateCheckError {
    // Cancellation must propagate instead of being reported as an update error.
    if (this is CancellationException) throw this
    // Branches match in order, so the specific IOException subtypes must stay above the final
    // IOException branch: a SocketTimeoutException is also an InterruptedIOException and an
    // IOException, yet becomes Timeout because that branch is reached first.
    return when (this) {
        is AppUpdateCheckError -> this
        is UnknownHostException, is ConnectException -> AppUpdateCheckError.Network(this)
        is SocketTimeoutException, is InterruptedIOException -> AppUpdateCheckError.Timeout(this)
        is SSLException -> AppUpdateCheckError.Network(this)
        is JSONException, is IllegalArgumentException, is IllegalStateException -> {
            // JSONException, and the exceptions that Kotlin's require and check throw, are treated
            // as a bad server response with no status code.
            AppUpdateCheckError.Server(cause = this)
        }
        is IOException -> AppUpdateCheckError.Network(this)
        else -> AppUpdateCheckError.Unknown(this)
    }
}

fun Throwable.toAppUpdateDownloadMessage(): String {
    // An AppUpdateDownloadException keeps its own text, and any other IOException not matched
    // above is reported as an interrupted download.
    return when (this) {
        is AppUpdateDownloadException -> userMessage
        is UnknownHostException, is ConnectException -> {
            "Lost connection to the download server. Please check your internet and try again."
        }
        is SocketTimeoutException, is InterruptedIOException -> {
            "The download stalled on a slow connection. Please try again on a stronger network."
        }
        is SSLException -> {
            "Couldn't establish a secure connection for the download. Please try again."
        }
        is IOException -> {
            "The download was interrupted. Please check your connection and try again."
        }
        else -> "The update couldn't be downloaded. Please try again."
    }
}
